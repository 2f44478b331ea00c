package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the Account events are declared in EventCategories$Account$Single.
 */
public class EventCategories$Account {
}
