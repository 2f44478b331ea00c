package com.elvavo.connect;

/**
 * Hears the progress of linking Elvavo users to the phone's native contacts.
 */
public interface IContactLinkingListener {

    enum ContactLinkingState {
        IDLE,
        WAITING,
        BUILDING,
        LINKING,
        REQUEST_UPDATE,
        UPDATING,
        FINISHED
    }

    void onLinkingStateChanged(ContactLinkingState state);
}
