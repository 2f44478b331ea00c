/*
 * Shows the loaded status in the status field on the main thread, skipping it when the fragment is
 * not visible.
 */
package com.elvavo.elvavo.ui.profile;

import android.text.TextUtils;

import com.welvetra.wispiapp.R;

class AccountFragment$StatusLoadRunnable$BindStatusRunnable implements Runnable {
   final AccountFragment$StatusLoadRunnable parent;
   final String status;

   AccountFragment$StatusLoadRunnable$BindStatusRunnable(AccountFragment$StatusLoadRunnable parent, String status) {
      this.parent = parent;
      this.status = status;
   }

   @Override
   public void run() {
      if(this.parent.fragment.isVisible()) {
         // A null or empty status shows the ss_status_state string instead, so the field shows
         // that text rather than nothing.
         this.parent.fragment.statusLayout.getMainInfoEditText().setText(TextUtils.isEmpty(this.status)?this.parent.fragment.getString(R.string.ss_status_state):this.status);
      }

   }
}
