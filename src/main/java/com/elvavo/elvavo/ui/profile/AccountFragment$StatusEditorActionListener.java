/*
 * Saves the account edits through the edit-mode callback when Done is pressed in the status field.
 */
package com.elvavo.elvavo.ui.profile;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AccountFragment$StatusEditorActionListener implements TextView.OnEditorActionListener {
   final AccountFragment fragment;

   AccountFragment$StatusEditorActionListener(AccountFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // Only IME_ACTION_DONE is consumed. Other actions return false and fall back to the default
      // handling.
      if(actionId == EditorInfo.IME_ACTION_DONE) {
         this.fragment.editModeCallBack.save();
         return true;
      }
      return false;
   }
}
