/*
 * Event carrying one immutable connected flag, read back through getConnected.
 */
package com.elvavo.elvavo.events;

public class FacebookConnectedEvent extends RxEvent {
    private final boolean connected;

    public FacebookConnectedEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean getConnected() {
        return connected;
    }
}
