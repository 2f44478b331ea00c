package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the share events are declared in EventCategories$Share$Single.
 */
public class EventCategories$Share {
}
