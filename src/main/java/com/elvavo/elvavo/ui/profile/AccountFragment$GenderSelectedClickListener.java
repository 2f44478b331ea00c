/*
 * Applies the gender chosen in the picker dialog and then closes the dialog.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.DialogInterface;

class AccountFragment$GenderSelectedClickListener implements DialogInterface.OnClickListener {
   final AccountFragment fragment;
   final AccountFragment$DialogPickerAdapter adapter;

   AccountFragment$GenderSelectedClickListener(AccountFragment fragment, AccountFragment$DialogPickerAdapter adapter) {
      this.fragment = fragment;
      this.adapter = adapter;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The adapter's selected value goes into the profile and its display name into the row. The
      // server update then reads the value back from the profile under the UPDATE_GENDER key.
      this.fragment.userProfile.setSex(this.adapter.getSelectedValue());
      this.fragment.genderLayout.setMainText(this.adapter.getSelectedDisplayName());
      this.fragment.updateProfileField(this.fragment.userProfile.getSex(), "UPDATE_GENDER");
      dialog.dismiss();
   }
}
