package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the navigation events are declared in EventCategories$Navigation$Single.
 */
public class EventCategories$Navigation {
}
