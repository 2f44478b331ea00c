/*
 * Checks the status text after every edit.
 */
package com.elvavo.elvavo.ui.profile;

import android.text.Editable;

import com.elvavo.elvavo.im.ui.simple.SimpleTextWatcher;

class AccountFragment$StatusLengthWatcher extends SimpleTextWatcher {
    final AccountFragment fragment;

    AccountFragment$StatusLengthWatcher(AccountFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String statusMessage = s.toString();
        // On each change, including deletions, the whole text is passed to validateMaxLength with
        // 20 and the status row's edit layout.
        fragment.validateMaxLength(statusMessage, 20, fragment.statusLayout.getMainInfoEditLayout());
    }
}
