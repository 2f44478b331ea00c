/*
 * Lists the kinds of list load: preload, initial, update, search and more.
 */
package com.elvavo.elvavo.improve.type;

public enum  ActionLoadType {
    PRELOAD,
    INITIAL,
    UPDATE,
    SEARCH,
    MORE;
}
