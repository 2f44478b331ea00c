// Stand-in for Google Mobile Vision (play-services-vision is served only AndroidX-based, which clashes with the support library): one decoded barcode.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 8;
    public static final int DATA_MATRIX = 16;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;
    public static final int AZTEC = 4096;

    public static final int TEXT = 7;
    public static final int URL = 8;

    public int format;
    public String rawValue;
    public String displayValue;
    public int valueFormat;
}
