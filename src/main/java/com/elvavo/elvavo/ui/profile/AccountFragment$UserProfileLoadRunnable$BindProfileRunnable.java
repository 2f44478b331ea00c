/*
 * Fills the account screen on the main thread from one loaded snapshot. Name, email, birthday and
 * gender come from the UserProfile, status and phone come from the values loaded with it, and the
 * balance is read from stored credit information. It reaches the views through the parent loader's
 * fragment reference.
 */
package com.elvavo.elvavo.ui.profile;

import android.text.TextUtils;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.utils.BalanceUtils;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.type.UserProfile;
import com.welvetra.wispiapp.R;

class AccountFragment$UserProfileLoadRunnable$BindProfileRunnable implements Runnable {
   final AccountFragment$UserProfileLoadRunnable parent;
   final UserProfile profile;
   final String status;
   final String phone;

   AccountFragment$UserProfileLoadRunnable$BindProfileRunnable(AccountFragment$UserProfileLoadRunnable parent, UserProfile profile, String status, String phone) {
      this.parent = parent;
      this.profile = profile;
      this.status = status;
      this.phone = phone;
   }

   @Override
   public void run() {
      // When the fragment is not visible, the whole bind is skipped; the loader has already stored
      // the profile on the fragment either way.
      if(this.parent.fragment.isVisible()) {
         this.parent.fragment.setUsername(this.profile.getName());
         this.parent.fragment.emailLayout.setMainText(this.profile.getEmail());
         // The balance is read here on the main thread from stored credit information, not taken
         // from the profile passed in.
         BalanceUtils.bindProfileBalance(this.parent.fragment.balanceLayout, ElvavoDatabase$User.getCreditInformation().getCurrencyCode(), ElvavoDatabase$User.getCreditInformation().getCurrentBalance());
         this.parent.fragment.birthdayLayout.setMainText(UiUtils.formatDateString(this.profile.getBirthday()));
         // A null or empty status shows the ss_status_state string instead of a blank field.
         this.parent.fragment.statusLayout.getMainInfoEditText().setText(TextUtils.isEmpty(this.status)?this.parent.fragment.getString(R.string.ss_status_state):this.status);
         // A null or empty phone clears the field; any other value goes through formatPhoneNumber.
         this.parent.fragment.mobilePhoneLayout.setMainText(TextUtils.isEmpty(this.phone)?"":PhoneUtil.formatPhoneNumber(this.phone, true));
         String sex = this.profile.getSex();
         // The literal is the receiver, so the check is case-insensitive and null-safe. For
         // example, "FEMALE" shows gender_female, while null, empty or any other text falls
         // through to gender_unspecified.
         if("Female".equalsIgnoreCase(sex)) {
            this.parent.fragment.genderLayout.setMainText(this.parent.fragment.getString(R.string.gender_female));
         } else if("Male".equalsIgnoreCase(sex)) {
            this.parent.fragment.genderLayout.setMainText(this.parent.fragment.getString(R.string.gender_male));
         } else {
            this.parent.fragment.genderLayout.setMainText(this.parent.fragment.getString(R.string.gender_unspecified));
         }
      }

   }
}
