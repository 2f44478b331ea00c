package com.elvavo.elvavo.launch;

import android.os.Handler;
import android.os.Message;

import com.elvavo.Log;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so queued messages do not keep it alive. Messages for a collected
 * activity are logged and dropped.
 */
class LaunchElvavoSignupActivity$MyHandler extends Handler {
   private final WeakReference<LaunchElvavoSignupActivity> activityRef;

   public LaunchElvavoSignupActivity$MyHandler(LaunchElvavoSignupActivity activity) {
      this.activityRef = new WeakReference<>(activity);
   }

   @Override
   public void handleMessage(Message msg) {
      LaunchElvavoSignupActivity activity = this.activityRef.get();
      if(activity == null) {
         Log.debug(LaunchElvavoSignupActivity.TAG, "LaunchElvavoSignupActivity has been released.");
      } else {
         activity.handleSignupMessage(msg);
      }
   }
}
