/*
 * Reads the stored profile, phone number and status on whatever thread runs it. It then posts a
 * BindProfileRunnable carrying them to the main thread, which fills the account views.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoServiceExecutor;

class AccountFragment$UserProfileLoadRunnable implements Runnable {
   final AccountFragment fragment;

   AccountFragment$UserProfileLoadRunnable(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      UserProfile profile = ElvavoDatabase$User.getUserProfile();
      String phone = ElvavoDatabase$User.getPhoneNumber();
      String status = ElvavoDatabase$User.getUserStatus();
      // Set before the post, so the fragment keeps the profile even when the later bind is
      // skipped.
      this.fragment.userProfile = profile;
      ElvavoServiceExecutor.postToMainThread(new AccountFragment$UserProfileLoadRunnable$BindProfileRunnable(this, profile, status, phone));
   }
}
