// Stand-in for Google Mobile Vision (play-services-vision is served only AndroidX-based, which clashes with the support library): one decoded barcode.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public String rawValue;
}
