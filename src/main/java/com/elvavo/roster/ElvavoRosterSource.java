package com.elvavo.roster;

/**
 * Where a roster comes from: the phone's address book (native) or a social network.
 */
public enum ElvavoRosterSource {
    NATIVE,
    SOCIAL
}
