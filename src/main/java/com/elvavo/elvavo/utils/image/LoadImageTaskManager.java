package com.elvavo.elvavo.utils.image;

// SKELETON
public class LoadImageTaskManager {
    public interface Listener { }
}
