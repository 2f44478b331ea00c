package com.elvavo.elvavo.launch;

import android.os.CountDownTimer;

import com.elvavo.Log;

/**
 * Progress-dialog timeout. When it finishes it restores the sign-up UI and then notifies the
 * optional callback.
 */
class LaunchElvavoSignupActivity$ElvavoProgressDialogTimer extends CountDownTimer {
   final LaunchElvavoSignupActivity activity;
   private LaunchElvavoSignupActivity$ElvavoProgressDialogTimerCallback callback;

   /**
    * @param activity          The Activity to display progress
    * @param millisInFuture    The number of millis in the future from the call
    * @param countDownInterval The interval, in millis, between ticks
    * @param callback          If not null, will call onTimeout when timer finishes
    */
   public LaunchElvavoSignupActivity$ElvavoProgressDialogTimer(LaunchElvavoSignupActivity activity, long millisInFuture, long countDownInterval, LaunchElvavoSignupActivity$ElvavoProgressDialogTimerCallback callback) {
      super(millisInFuture, countDownInterval);
      this.activity = activity;
      this.callback = callback;
   }

   @Override
   public void onFinish() {
      // The UI is reset before the callback runs. Cancelling this timer again inside
      // hideProgressDialog has no effect once it has finished.
      this.activity.hideProgressDialog();
      if(this.callback != null) {
         this.callback.onTimeout();
      }

   }

   @Override
   public void onTick(long millisUntilFinished) {
      // Logs whole seconds left, e.g. 59000 ms logs 59.
      Log.debug(LaunchElvavoSignupActivity.TAG, "remain time :" + millisUntilFinished / 1000L);
   }
}
