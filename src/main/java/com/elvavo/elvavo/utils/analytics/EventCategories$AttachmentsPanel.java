package com.elvavo.elvavo.utils.analytics;

/**
 * Empty holder; the panel events are declared in EventCategories$AttachmentsPanel$Single.
 */
public class EventCategories$AttachmentsPanel {
}
