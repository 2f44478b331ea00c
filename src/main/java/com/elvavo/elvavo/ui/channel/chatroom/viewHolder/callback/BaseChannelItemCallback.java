/*
 * Post-level events keyed by post key: selection, an action string, and a long press with an
 * action.
 */
package com.elvavo.elvavo.ui.channel.chatroom.viewHolder.callback;

/**
 * Base callback interface for BasicItemViewHolder.
 */
public interface BaseChannelItemCallback {

    void onItemSelected(String postKey);

    void onItemAction(String postKey, String action);

    void onItemLongClick(String postKey, String action);
}
