package com.elvavo.elvavo.utils;

// SKELETON
public class MainThreadHandler {
}
