/*
 * Unit of work run by OnXMPPAuthenticatedTaskManager; priority 1 clears pending tasks.
 */
package com.elvavo.elvavo.main.xmppauth;

public interface OnXMPPAuthenticatedTask {
    void execute();
    int getPriority();
}
