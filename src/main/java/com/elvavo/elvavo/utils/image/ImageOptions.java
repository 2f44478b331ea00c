package com.elvavo.elvavo.utils.image;

/**
 * Blur is set on BlurCoverHolder's shared options as radius 3, 4 passes.
 */
public class ImageOptions {
    ImageOptions$Blur blur;

    public static ImageOptions$Blur createBlur(int radius, int passes) {
        return new ImageOptions$Blur(radius, passes);
    }
}
