package com.elvavo.elvavo.launch;

import android.content.DialogInterface;

/**
 * Verify-now button. It opens the verify activity with the number the dialog showed.
 */
class LaunchElvavoSignupActivity$VerifyNowClickListener implements DialogInterface.OnClickListener {
   final LaunchElvavoSignupActivity activity;
   final String phoneNumber;

   LaunchElvavoSignupActivity$VerifyNowClickListener(LaunchElvavoSignupActivity activity, String phoneNumber) {
      this.activity = activity;
      this.phoneNumber = phoneNumber;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.activity.startVerifyActivity(this.phoneNumber);
   }
}
