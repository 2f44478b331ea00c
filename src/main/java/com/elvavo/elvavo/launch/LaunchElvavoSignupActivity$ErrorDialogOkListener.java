package com.elvavo.elvavo.launch;

import android.content.DialogInterface;

/**
 * OK button of showErrorDialog. It only dismisses the dialog.
 */
class LaunchElvavoSignupActivity$ErrorDialogOkListener implements DialogInterface.OnClickListener {
   final LaunchElvavoSignupActivity activity;

   LaunchElvavoSignupActivity$ErrorDialogOkListener(LaunchElvavoSignupActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
