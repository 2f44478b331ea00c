// Stand-in for the Adobe Creative SDK's MegaPixels (com.adobe.creativesdk.aviary, not served by any registry): the
// output size limits the image editor is configured with.
package com.adobe.creativesdk.aviary.internal.headless.utils;

public enum MegaPixels {
    Mp5, Mp12, Mp15
}
