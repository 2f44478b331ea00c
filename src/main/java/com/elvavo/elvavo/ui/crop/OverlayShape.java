/*
 * Crop window shapes; CURCULAR also makes decodeCropped cut the output to a circle.
 */
package com.elvavo.elvavo.ui.crop;

public enum OverlayShape {
    RECTANGULAR,
    CURCULAR,
}
