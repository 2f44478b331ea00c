package com.elvavo.elvavo.utils.image;

// SKELETON
public class LoadImageParams {
}
