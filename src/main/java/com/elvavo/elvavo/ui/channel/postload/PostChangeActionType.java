/*
 * Kinds of change reported by ChangeListener and PostCacheUpdateCallback.
 */
package com.elvavo.elvavo.ui.channel.postload;

public enum PostChangeActionType {
    ADD, UPDATE, REMOVE, CLEAR
}
