/*
 * Receives the broadcast result of a permission request and resumes the action tied to its request
 * code. The code and the granted flag come from two intent extras that default to -1 and false. A
 * broadcast without them therefore reaches the default branch as a denial and does nothing. Most
 * branches act on fragment.pendingPostData, and the 111 and 113 branches clear it after use.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.channel.ChannelDownloadFileEvent;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.elvavo.elvavo.utils.FileUtil;
import com.welvetra.wispiapp.R;

class ChannelChatRoomFragment$PermissionResultReceiver extends BroadcastReceiver {
  final ChannelChatRoomFragment fragment;

  ChannelChatRoomFragment$PermissionResultReceiver(ChannelChatRoomFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  @SuppressLint({"MissingPermission"})
  public void onReceive(Context context, Intent intent) {
    int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
    boolean granted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
    switch (requestCode) {
    case 106:
      // On a grant, clears the input bar's record-permission-denied display, but only when the
      // post list is ready and the input bar exists.
      if (granted && this.fragment.isPostListReady() && this.fragment.inputBar != null) {
        this.fragment.inputBar.showRecordPermissionDenied(false);
      }
      break;
    case 108:
      if (granted && this.fragment.isPostListReady() && this.fragment.pendingPostData != null) {
        // Audio and iTunes posts are fetched so they can play, and so are file posts whose file
        // type is Audio. Other content types do nothing.
        switch (this.fragment.pendingPostData.getContentType()) {
        case audio:
        case itunes:
          this.fragment.downloadPost(this.fragment.pendingPostData);
          break;
        case file:
          if (FileUtil.FileType.Audio == this.fragment.pendingPostData.getFileType()) {
            this.fragment.downloadPost(this.fragment.pendingPostData);
          }
          break;
        default:
          break;
        }
      }
      break;
    case 109:
      {
        // On a grant, the pending post goes to ChannelChatRoomUtil.sendPostMedia with the
        // fragment's fileCallback, and pendingPostData is kept. A denial shows the
        // permission_save_to_gallery message in a dialog.
        FragmentActivity activity = this.fragment.getActivity();
        if (granted) {
          ChannelChatRoomUtil.sendPostMedia(this.fragment.pendingPostData, this.fragment.fileCallback);
          break;
        }
        ElvavoDialogFactory.getInstance().buildFromResIds(activity, 0, R.string.permission_save_to_gallery).show();
        break;
      }
    case 110:
      if (granted) {
        // On a grant, the fragment opens its file picker.
        this.fragment.openFilePicker();
      }
      break;
    case 111:
      if (granted && this.fragment.pendingPostData != null) {
        // The download event is posted on RxEventBus, keyed by the post's key value. The pending
        // post is then cleared, so a later grant with this code finds null and does nothing.
        RxEventBus.getInstance().post(new ChannelDownloadFileEvent(this.fragment.pendingPostData.getPostKeyValue()));
        this.fragment.pendingPostData = null;
      }
      break;
    case 113:
      if (granted && this.fragment.pendingPostData != null) {
        // Opens the chat room for the pending post, then clears the pending post in the same way
        // as the branch above.
        this.fragment.openChatRoomForPost(this.fragment.pendingPostData);
        this.fragment.pendingPostData = null;
      }
      break;
    default:
      // Other codes belong to the share controller, and go to it only when granted and the view
      // is ready.
      if (granted && this.fragment.isPostListReady() && this.fragment.shareMediaController != null) {
        this.fragment.shareMediaController.handleMenuItem(requestCode);
      }
      break;
    }
  }
}
