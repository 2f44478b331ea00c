/*
 * Partial-bind message sent through notifyItemRangeChanged. It holds a PayloadType tag and
 * optional data, and bindPostWithPayloads reads it back to pick a partial rebind.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

public class ChannelPostAdapter$Payload {
   private ChannelPostAdapter$PayloadType type;
   private Object data;

   public ChannelPostAdapter$Payload(ChannelPostAdapter$PayloadType type, Object data) {
      this.type = type;
      this.data = data;
   }

   public ChannelPostAdapter$PayloadType getType() {
      return this.type;
   }

   public Object getData() {
      return this.data;
   }
}
