/*
 * Turns service events into empty messages on the fragment's UI handler: a connection or a service
 * message sends code 1070, a warning sends 1060, and the other events are ignored.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.connect.object.IElvavoServiceListener;
import com.elvavo.type.ElvavoError;

class ChannelChatRoomFragment$ElvavoServiceListener implements IElvavoServiceListener {
    final ChannelChatRoomFragment fragment;

    ChannelChatRoomFragment$ElvavoServiceListener(ChannelChatRoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected() {
        // A connection and a service message send the same code, so the handler cannot tell them
        // apart.
        fragment.uiHandler.sendEmptyMessage(1070);
    }

    @Override
    public void onServiceDisconnected() {
        // Nothing to do here
    }

    @Override
    public void onServiceMessage(String message) {
        fragment.uiHandler.sendEmptyMessage(1070);
    }

    @Override
    public void onServiceNotice(String notice) {
        // Nothing to do here
    }

    @Override
    public void onServiceWarning(String warning) {
        fragment.uiHandler.sendEmptyMessage(1060);
    }

    @Override
    public void onServiceFailed(ElvavoError error, String message) {
        // Nothing to do here
    }

    @Override
    public void onServiceCode(int code) {
        // Nothing to do here
    }

    @Override
    public void onServiceReset() {
        // Nothing to do here
    }
}
