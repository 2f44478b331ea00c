package com.elvavo.elvavo.utils.image;

/**
 * Holds radius and pass count as given. No range checks are made here.
 */
public class ImageOptions$Blur {
    final int radius;
    final int passes;

    ImageOptions$Blur(int radius, int passes) {
        this.radius = radius;
        this.passes = passes;
    }
}
