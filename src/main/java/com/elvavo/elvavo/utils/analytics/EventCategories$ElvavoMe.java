package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the ElvavoMe events are declared in EventCategories$ElvavoMe$Single.
 */
public class EventCategories$ElvavoMe {
}
