/*
 * Tags a Payload so bindPostWithPayloads can choose how to rebind a row.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

public enum ChannelPostAdapter$PayloadType {
   NUMBER_OF_VIEWS_CHANGED,
   ACTION_UPDATE_DISPLAY_TIME,
   ACTION_UPDATE_POST_STATE,
   HIGHLIGHT_ITEM;
}
