/*
 * Starts the fragment's birthday editor when the birthday row is tapped, unless edit mode is
 * active, in which case the tap does nothing.
 */
package com.elvavo.elvavo.ui.profile;

import android.view.View;

class AccountFragment$BirthdayClickListener implements View.OnClickListener {
   final AccountFragment fragment;

   AccountFragment$BirthdayClickListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      if(!this.fragment.isEditModeActive()) {
         this.fragment.onBirthdayEdit();
      }

   }
}
