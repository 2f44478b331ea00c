package com.elvavo.elvavo.utils;

// SKELETON
public class FileProvider {
    public enum MediaType { }
}
