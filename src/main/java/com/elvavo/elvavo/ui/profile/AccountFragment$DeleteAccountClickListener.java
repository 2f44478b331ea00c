/*
 * Runs the fragment's account deletion when the confirming dialog button is pressed. The button
 * index is not checked.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.DialogInterface;

class AccountFragment$DeleteAccountClickListener implements DialogInterface.OnClickListener {
   final AccountFragment fragment;

   AccountFragment$DeleteAccountClickListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.fragment.deleteAccount();
   }
}
