/*
 * Runs on the background executor: loads the user profile from the database and posts it to the
 * main thread, where the nested runnable sets the shown name.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoServiceExecutor;

class AccountFragment$NameUpdatedReceiver$NameLoadRunnable implements Runnable {
   final AccountFragment$NameUpdatedReceiver receiver;

   AccountFragment$NameUpdatedReceiver$NameLoadRunnable(AccountFragment$NameUpdatedReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public void run() {
      // The database is read here, off the main thread.
      UserProfile profile = ElvavoDatabase$User.getUserProfile();
      ElvavoServiceExecutor.postToMainThread(new AccountFragment$NameUpdatedReceiver$NameLoadRunnable$SetUsernameRunnable(this, profile));
   }
}
