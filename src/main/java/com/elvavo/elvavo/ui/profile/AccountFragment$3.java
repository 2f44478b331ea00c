package com.elvavo.elvavo.ui.profile;

import android.app.Activity;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.utils.AccountDeactivationTask$DeactivationResult;

import java.lang.ref.WeakReference;

class AccountFragment$3 implements AccountDeactivationTask$DeactivationResult {
   final AccountFragment fragment;
   final ElvavoProgressDialog dialog;
   final WeakReference activityRef;

   AccountFragment$3(AccountFragment fragment, ElvavoProgressDialog dialog, WeakReference activityRef) {
      this.fragment = fragment;
      this.dialog = dialog;
      this.activityRef = activityRef;
   }

   @Override
   public void onError(int code) {
      // Error reporting and dismissing the progress dialog happen only while visible; otherwise
      // the dialog is left as is.
      if(this.fragment.isVisible()) {
         ElvavoDialogFactory.getInstance().createRequestErrorDialog(this.fragment.getContext(), code);
         if(this.dialog.isShowing()) {
            this.dialog.dismiss();
         }
      }

   }

   @Override
   public Activity getActivity() {
      // The activity is held weakly, so this returns null once it has been collected.
      return (Activity)this.activityRef.get();
   }
}
