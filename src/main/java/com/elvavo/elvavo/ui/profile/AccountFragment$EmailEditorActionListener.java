/*
 * Saves the account edits through the fragment's edit-mode callback when the keyboard's Done
 * action is pressed in the email field.
 */
package com.elvavo.elvavo.ui.profile;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AccountFragment$EmailEditorActionListener implements TextView.OnEditorActionListener {
    final AccountFragment fragment;

    AccountFragment$EmailEditorActionListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes Done. Any other action returns false, so the default editor
        // handling applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.editModeCallBack.save();
            return true;
        } else {
            return false;
        }
    }
}
