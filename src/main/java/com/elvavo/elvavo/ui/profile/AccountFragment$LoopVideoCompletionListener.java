/*
 * A completion listener tied to the one VideoView given at construction. On completion it calls
 * start() on that view, not on the MediaPlayer it receives.
 */
package com.elvavo.elvavo.ui.profile;

import android.media.MediaPlayer;
import android.widget.VideoView;

class AccountFragment$LoopVideoCompletionListener implements MediaPlayer.OnCompletionListener {
   final AccountFragment fragment;
   final VideoView videoView;

   AccountFragment$LoopVideoCompletionListener(AccountFragment fragment, VideoView videoView) {
      this.fragment = fragment;
      this.videoView = videoView;
   }

   @Override
   public void onCompletion(MediaPlayer mp) {
      // Restarts playback on completion, so the video loops indefinitely.
      this.videoView.start();
   }
}
