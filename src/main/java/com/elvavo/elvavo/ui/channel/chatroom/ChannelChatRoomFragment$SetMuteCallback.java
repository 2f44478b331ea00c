/*
 * Receives the outcome of a SetMuteTask for a chat-room fragment and moves the reaction onto the
 * UI thread of the fragment's activity. Both paths do nothing once that activity is gone or
 * finishing. Errors are also logged with their code.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.SetMuteTask;
import com.elvavo.type.ElvavoError;

class ChannelChatRoomFragment$SetMuteCallback implements SetMuteTask.Callback {
   final ChannelChatRoomFragment fragment;

   ChannelChatRoomFragment$SetMuteCallback(ChannelChatRoomFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onMuteSet(SetMuteTask task, String channelId, boolean muted) {
      // The progressDialog check means a success that arrives after the fragment's dialog has been
      // cleared is dropped. Errors below skip this check, so they still reach the UI.
      if(this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing() && this.fragment.progressDialog != null) {
         this.fragment.getActivity().runOnUiThread(new ChannelChatRoomFragment$SetMuteCallback$ApplyMuteRunnable(this, muted));
      }

   }

   @Override
   public void onMuteError(SetMuteTask task, ElvavoError error, String message) {
      Log.error(ChannelChatRoomFragment.TAG, "error:" + error.getCode() + " " + message);
      if(this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
         this.fragment.getActivity().runOnUiThread(new ChannelChatRoomFragment$SetMuteCallback$ShowMuteErrorRunnable(this, error));
      }

   }
}
