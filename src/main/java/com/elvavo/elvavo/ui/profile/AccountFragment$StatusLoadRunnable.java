/*
 * Reads the user's status from the database on whatever thread runs it, then posts it to the main
 * thread, where the bind runnable puts it in the status field.
 */
package com.elvavo.elvavo.ui.profile;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.utils.ElvavoServiceExecutor;

class AccountFragment$StatusLoadRunnable implements Runnable {
   final AccountFragment fragment;

   AccountFragment$StatusLoadRunnable(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      String status = ElvavoDatabase$User.getUserStatus();
      ElvavoServiceExecutor.postToMainThread(new AccountFragment$StatusLoadRunnable$BindStatusRunnable(this, status));
   }
}
