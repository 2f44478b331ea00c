package com.elvavo.elvavo.launch;

import android.content.DialogInterface;

/**
 * Cancel button of the verification dialog. It only dismisses, and the user stays on sign-up.
 */
class LaunchElvavoSignupActivity$4 implements DialogInterface.OnClickListener {
   final LaunchElvavoSignupActivity activity;

   LaunchElvavoSignupActivity$4(LaunchElvavoSignupActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
