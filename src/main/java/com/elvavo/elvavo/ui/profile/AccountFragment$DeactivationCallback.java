/*
 * Receives the result of an account deactivation task for the account screen. It holds the
 * progress dialog to close and a weak reference to the activity.
 */
package com.elvavo.elvavo.ui.profile;

import android.app.Activity;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.elvavo.elvavo.utils.AccountDeactivationTask;

import java.lang.ref.WeakReference;

class AccountFragment$DeactivationCallback implements AccountDeactivationTask.DeactivationResult {
   final AccountFragment fragment;
   final ElvavoProgressDialog dialog;
   /**
    * Held weakly so the pending task does not keep the activity reachable. getActivity returns
    * null once the activity has been collected.
    */
   final WeakReference activityRef;

   AccountFragment$DeactivationCallback(AccountFragment fragment, ElvavoProgressDialog dialog, WeakReference activityRef) {
      this.fragment = fragment;
      this.dialog = dialog;
      this.activityRef = activityRef;
   }

   @Override
   public void onError(int code) {
      // The progress dialog is always dismissed; the error is reported while the fragment is
      // attached to its context.
      if(this.dialog.isShowing()) {
         // The showing check comes first, so an already closed dialog is not dismissed a second
         // time.
         this.dialog.dismiss();
      }
      if(this.fragment.isAdded()) {
         ElvavoDialogFactory.getInstance().createRequestErrorDialog(this.fragment.getContext(), code);
      }

   }

   @Override
   public Activity getActivity() {
      // Casts the referent to Activity. The result is null once the reference has been cleared.
      return (Activity)this.activityRef.get();
   }
}
