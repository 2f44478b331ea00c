/*
 * Commits the date chosen in the fragment's date picker dialog as the user's birthday. It writes
 * the date string into the shared profile, shows it formatted in the birthday row, then sends it
 * to the server under the UPDATE_BIRTHDAY field name.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.DialogInterface;
import android.widget.DatePicker;

import com.elvavo.elvavo.utils.UiUtils;

class AccountFragment$SetBirthdayClickListener implements DialogInterface.OnClickListener {
   final AccountFragment fragment;

   AccountFragment$SetBirthdayClickListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      DatePicker datePicker = this.fragment.datePickerDialog.getDatePicker();
      // DatePicker months are zero-based, hence +1. Fields are not zero-padded: 5 March 2001
      // becomes "2001-3-5".
      this.fragment.userProfile.setBirthday(datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
      this.fragment.birthdayLayout.setMainText(UiUtils.formatDateString(this.fragment.userProfile.getBirthday()));
      // Sends the profile's stored string, the same one just formatted for display.
      this.fragment.updateProfileField(this.fragment.userProfile.getBirthday(), "UPDATE_BIRTHDAY");
   }
}
