package com.elvavo.elvavo.utils.image;

/**
 * Blur is set on BlurCoverHolder's shared options as radius 3, 4 passes.
 */
public class ImageOptions {
    Blur blur;

    public static Blur createBlur(int radius, int passes) {
        return new Blur(radius, passes);
    }

    /**
     * Options that only blur the picture (as the channel thumbnails of not yet downloaded media).
     */
    public static ImageOptions blurred(int radius, int passes) {
        ImageOptions options = new ImageOptions();
        options.blur = createBlur(radius, passes);
        return options;
    }

    /**
     * Holds radius and pass count as given. No range checks are made here.
     */
    public static class Blur {
        final int radius;
        final int passes;

        Blur(int radius, int passes) {
            this.radius = radius;
            this.passes = passes;
        }
    }
}
