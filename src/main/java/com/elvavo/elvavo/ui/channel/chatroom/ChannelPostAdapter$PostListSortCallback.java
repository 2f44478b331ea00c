/*
 * Tells the adapter's SortedList how to order and diff its rows. Order comes from each item's date
 * comparison, and the identity and content checks are handed to the items themselves. The
 * SortedListAdapterCallback base turns list changes into notifications on the RecyclerView adapter
 * given to the constructor.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;

import com.elvavo.elvavo.ui.channel.chatroom.channelroomitem.PostListItem;

class ChannelPostAdapter$PostListSortCallback extends SortedListAdapterCallback<PostListItem> {
   final ChannelPostAdapter adapter;

   ChannelPostAdapter$PostListSortCallback(ChannelPostAdapter adapter, RecyclerView.Adapter listAdapter) {
      super(listAdapter);
      this.adapter = adapter;
   }

   // Whether both entries stand for the same item
   @Override
   public boolean areItemsTheSame(PostListItem item1, PostListItem item2) {
      // A null entry never matches, so SortedList treats it as a different item.
      if(item1 != null && item2 != null) {
         return item1.isSameItem(item2);
      } else {
         return false;
      }
   }

   // Whether both entries show the same content
   @Override
   public boolean areContentsTheSame(PostListItem oldItem, PostListItem newItem) {
      if(oldItem != null && newItem != null) {
         return oldItem.isSameContent(newItem);
      } else {
         return false;
      }
   }

   @Override
   public int compare(PostListItem o1, PostListItem o2) {
      // Ordering rests entirely on compareByDate, and the adapter's binarySearchItem reuses this
      // comparison to find positions.
      return o1.compareByDate(o2);
   }

   @Override
   public void onMoved(int fromPosition, int toPosition) {
      super.onMoved(fromPosition, toPosition);
   }
}
