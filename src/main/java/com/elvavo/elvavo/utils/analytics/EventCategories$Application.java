package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the Application events are declared in EventCategories$Application$Single.
 */
public class EventCategories$Application {
}
