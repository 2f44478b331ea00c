package com.elvavo.roster;

/**
 * Subscription handling modes for the roster.
 */
public enum ElvavoRosterImpl$SubscriptionMode {
    accept_all, reject_all, manual
}
