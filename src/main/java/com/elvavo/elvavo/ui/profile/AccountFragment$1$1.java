package com.elvavo.elvavo.ui.profile;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoServiceExecutor;

class AccountFragment$1$1 implements Runnable {
   final AccountFragment$1 receiver;

   AccountFragment$1$1(AccountFragment$1 receiver) {
      this.receiver = receiver;
   }

   @Override
   public void run() {
      // Reads the profile off the main thread, then posts only the UI update back to it.
      UserProfile profile = ElvavoDatabase$User.getUserProfile();
      ElvavoServiceExecutor.postToMainThread(new AccountFragment$1$1$1(this, profile));
   }
}
