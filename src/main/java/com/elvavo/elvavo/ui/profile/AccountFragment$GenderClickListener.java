/*
 * Opens the gender dialog on a tap of the gender row, unless edit mode is active, in which case
 * the tap is ignored.
 */
package com.elvavo.elvavo.ui.profile;

import android.view.View;

class AccountFragment$GenderClickListener implements View.OnClickListener {
   final AccountFragment fragment;

   AccountFragment$GenderClickListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      if(!this.fragment.isEditModeActive()) {
         this.fragment.showGenderDialog();
      }

   }
}
