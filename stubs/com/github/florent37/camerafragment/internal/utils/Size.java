// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): a preview or picture size.
package com.github.florent37.camerafragment.internal.utils;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
