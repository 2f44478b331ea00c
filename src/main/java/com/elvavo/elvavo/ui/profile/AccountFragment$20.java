package com.elvavo.elvavo.ui.profile;

import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.utils.ElvavoServiceExecutor;

class AccountFragment$20 implements Runnable {
   final AccountFragment fragment;

   AccountFragment$20(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      // Status is read off the main thread; only the UI update is posted back.
      String status = ElvavoDatabase$User.getUserStatus();
      ElvavoServiceExecutor.postToMainThread(new AccountFragment$20$1(this, status));
   }
}
