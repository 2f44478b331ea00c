package com.elvavo.elvavo.utils.analytics;

/**
 * Declares no members; each category's events live in its own EventCategories$...$Single class.
 */
public final class EventCategories {
}
