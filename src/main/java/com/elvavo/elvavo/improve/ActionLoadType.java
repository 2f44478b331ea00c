/*
 * Lists five constants naming load actions: preload, initial, update, search, more.
 */
package com.elvavo.elvavo.improve;

public enum ActionLoadType {
    PRELOAD,
    INITIAL,
    UPDATE,
    SEARCH,
    MORE;
}
