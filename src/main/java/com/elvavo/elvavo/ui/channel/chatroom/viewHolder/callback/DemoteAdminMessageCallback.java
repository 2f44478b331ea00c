/*
 * A system-message callback that declares no methods of its own.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

public interface DemoteAdminMessageCallback extends BaseChannelSystemMessageCallback {
}
