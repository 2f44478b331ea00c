package com.elvavo.elvavo.mediagallery;

import android.media.MediaPlayer;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;

/**
 * One instance serves all three listeners, so the retry count is shared for the activity's
 * lifetime.
 */
class ViewElvavoMeVideoActivity$MediaPlayerCallbacks
  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
  final ViewElvavoMeVideoActivity activity;

  private int remainingRetries;
  
  ViewElvavoMeVideoActivity$MediaPlayerCallbacks(ViewElvavoMeVideoActivity activity)
  {
    this.activity = activity;
    this.remainingRetries = 3;
  }
  
  public boolean onError(MediaPlayer player, int what, int extra)
  {
    Log.error(ViewElvavoMeVideoActivity.TAG, "<MediaPlayer> Error: " + what + " " + extra);
    Log.debug(ViewElvavoMeVideoActivity.TAG, "requesting cache invalidation for unplayable video");
    // The default video is cached under a null key and a user's video under the JID. Removing the
    // entry makes the retry fetch it again.
    if (this.activity.defaultElvavoMe) {
      ElvavoMediaUtil.getInstance().removeElvavoMeFromCache(null);
    } else {
      ElvavoMediaUtil.getInstance().removeElvavoMeFromCache(this.activity.userJid);
    }
    this.remainingRetries -= 1;
    // Starting from 3, the first two errors retry and the third shows the error dialog and resets
    // the count.
    if (this.remainingRetries == 0)
    {
      this.remainingRetries = 3;
      this.activity.showErrorDialog();
    }
    else
    {
      this.activity.handler.sendEmptyMessage(ViewElvavoMeVideoActivity$MHandlerEnum.RETRY_MAAIIME.ordinal());
    }
    // Returning true marks the error as handled, so VideoView does not show its own error dialog.
    return true;
  }
  
  public void onCompletion(MediaPlayer player)
  {
    Log.debug(ViewElvavoMeVideoActivity.TAG, "<MediaPlayer> onCompletion Callback");
  }
  
  public void onPrepared(MediaPlayer player)
  {
    Log.debug(ViewElvavoMeVideoActivity.TAG, "<MediaPlayer> onPrepared Callback");
    player.setLooping(true);
    // 8 is View.GONE.
    this.activity.progressBar.setVisibility(8);
    player.setVolume(0.0F, 0.0F);
    this.activity.videoView.start();
  }
}
