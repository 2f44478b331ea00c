package com.elvavo.elvavo.mediagallery;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;

import java.lang.ref.WeakReference;

/**
 * The activity is held weakly so queued messages do not keep a destroyed activity alive.
 */
class ViewElvavoMeVideoActivity$MHandler extends Handler
{
  private WeakReference<ViewElvavoMeVideoActivity> activityRef;
  
  public ViewElvavoMeVideoActivity$MHandler(ViewElvavoMeVideoActivity activity)
  {
    this.activityRef = new WeakReference<>(activity);
  }
  
  public void handleMessage(Message message)
  {
    ViewElvavoMeVideoActivity activity = this.activityRef.get();
    // Only act while the activity is alive and its state has not been saved
    boolean canHandle = (activity != null) && (!activity.isInstanceStateSaved) && (!activity.isFinishing());
    // message.what must be an MHandlerEnum ordinal. Any other value throws.
    switch (ViewElvavoMeVideoActivity$MHandlerEnum.values()[message.what])
    {
    case ON_VIDEO_FILE_READY: 
      if (canHandle) {
        activity.startPlayback((Uri)message.obj);
      }
      break;
    case RETRY_MAAIIME: 
      if (canHandle)
      {
        Log.debug(ViewElvavoMeVideoActivity.TAG, "retrying ElvavoMe fetch");
        // arg1 of 1 requests failover. Retries sent with sendEmptyMessage carry 0.
        ElvavoMediaUtil.getInstance().fetchElvavoMe(activity.userJid, activity, false, message.arg1 == 1);
      }
      break;
    default: 
      break;
    }
  }
}
