/*
 * Reports an action string for a system message identified by its item key.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

public interface BaseChannelSystemMessageCallback {

    void onSystemMessageAction(String itemKey, String action);

}
