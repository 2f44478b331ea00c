/*
 * Clears the birthday when its dialog button is pressed. The profile model, the shown row text and
 * the server field under the UPDATE_BIRTHDAY key are each set to null, in that order.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.DialogInterface;

class AccountFragment$ClearBirthdayClickListener implements DialogInterface.OnClickListener {
   final AccountFragment fragment;

   AccountFragment$ClearBirthdayClickListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.fragment.userProfile.setBirthday(null);
      this.fragment.birthdayLayout.setMainText(null);
      this.fragment.updateProfileField(null, "UPDATE_BIRTHDAY");
   }
}
