package com.elvavo.elvavo.utils.analytics;

/**
 * Has no members; the event factories are the sibling EventFactory$ classes.
 */
public final class EventFactory {
}
