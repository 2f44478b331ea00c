/*
 * Reports a change to an id's data, tagged with its action type.
 */
package com.elvavo.elvavo.ui.channel.postload;

public interface ChangeListener<U, T> {
    void onChanged(U id, T data, PostChangeActionType actionType);
}
