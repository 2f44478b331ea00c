package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the store events are declared in EventCategories$VirtualStore$Single.
 */
public class EventCategories$VirtualStore {
}
