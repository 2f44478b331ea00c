package com.elvavo.elvavo.launch;

import android.content.DialogInterface;

/**
 * OK button of showErrorDialog. It only dismisses the dialog.
 */
class LaunchElvavoSignupActivity$1 implements DialogInterface.OnClickListener {
   final LaunchElvavoSignupActivity activity;

   LaunchElvavoSignupActivity$1(LaunchElvavoSignupActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
