package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the failure events are declared in EventCategories$FileSharing$Single.
 */
public class EventCategories$FileSharing {
}
