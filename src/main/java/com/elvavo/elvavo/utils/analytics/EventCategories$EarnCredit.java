package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the invite events are declared in EventCategories$EarnCredit$Single.
 */
public class EventCategories$EarnCredit {
}
