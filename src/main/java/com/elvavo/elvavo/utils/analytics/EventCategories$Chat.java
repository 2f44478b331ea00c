package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the Chat events are declared in EventCategories$Chat$Single.
 */
public class EventCategories$Chat {
}
