package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the edit-mode events are declared in EventCategories$EditMode$Single.
 */
public class EventCategories$EditMode {
}
