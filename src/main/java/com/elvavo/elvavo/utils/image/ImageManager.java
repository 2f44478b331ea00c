package com.elvavo.elvavo.utils.image;

// SKELETON
public class ImageManager {
    public static ImageManager getInstance() { return null; }
    public interface BitmapCallback { }
}
