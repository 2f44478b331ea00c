/*
 * Refreshes the shown user name when a profile update broadcast arrives.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavo.utils.ElvavoServiceExecutor;

class AccountFragment$NameUpdatedReceiver extends BroadcastReceiver {
   final AccountFragment fragment;

   AccountFragment$NameUpdatedReceiver(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Only the Name item triggers a reload. Other items are ignored, and so is a missing extra,
      // which yields null. The reload is submitted to the executor, which reads the database and
      // posts back to the main thread.
      AccountFragment$ProfileItem item = (AccountFragment$ProfileItem)intent.getSerializableExtra("updated_item");
      if(item == AccountFragment$ProfileItem.Name) {
         ElvavoServiceExecutor.submit(new AccountFragment$NameUpdatedReceiver$NameLoadRunnable(this));
      }

   }
}
