/*
 * A LinearLayoutManager for the chat room. It changes one thing: it turns off predictive item
 * animations. Each constructor passes its arguments straight to the superclass.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class ChannelChatRoomLinearLayoutManager extends LinearLayoutManager {
   public ChannelChatRoomLinearLayoutManager(Context context) {
      super(context);
   }

   public ChannelChatRoomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
   }

   public ChannelChatRoomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
   }

   /**
    * Returning false tells RecyclerView not to run the pre-layout pass used for predictive
    * animations, so item changes get simple animations.
    */
   @Override
   public boolean supportsPredictiveItemAnimations() {
      return false;
   }
}
