/*
 * Text items get only the base item events; nothing is added here.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

public interface TextItemCallback extends BaseChannelItemCallback {

}
