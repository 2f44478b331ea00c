package com.elvavo.elvavo.launch;

import android.content.DialogInterface;

/**
 * Cancel button of the verification dialog. It only dismisses, and the user stays on sign-up.
 */
class LaunchElvavoSignupActivity$VerificationCancelListener implements DialogInterface.OnClickListener {
   final LaunchElvavoSignupActivity activity;

   LaunchElvavoSignupActivity$VerificationCancelListener(LaunchElvavoSignupActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
