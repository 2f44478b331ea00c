package com.elvavo.elvavo.ui.channel.chatroom;

import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.MediaUtils;

class ChannelImagePostActivity$SaveMediaCallback implements FileUtil.FileCallback {
   final ChannelImagePostActivity activity;

   ChannelImagePostActivity$SaveMediaCallback(ChannelImagePostActivity activity) {
      this.activity = activity;
   }

   /**
    * Any code passed here is shown as an error dialog.
    */
   @Override
   public void onProgress(int error) {
      MediaUtils.showErrorDialog(this.activity, error);
   }

   /**
    * A finished save produces no UI feedback.
    */
   @Override
   public void onResult(String filePath) {
   }
}
