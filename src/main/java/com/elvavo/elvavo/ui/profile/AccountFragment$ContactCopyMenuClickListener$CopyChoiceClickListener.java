/*
 * Handles the copy choice of the contact copy dialog by putting the text captured at construction
 * onto the clipboard, labelled with the simple_text string.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.DialogInterface;

import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

class AccountFragment$ContactCopyMenuClickListener$CopyChoiceClickListener implements DialogInterface.OnClickListener {
    final AccountFragment$ContactCopyMenuClickListener owner;
    final String text;

    AccountFragment$ContactCopyMenuClickListener$CopyChoiceClickListener(AccountFragment$ContactCopyMenuClickListener owner, final String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chosen item index is ignored because the dialog built by the menu listener offers
        // only one copy item.
        UiUtils.copyToClipboard(owner.fragment.getResources().getText(R.string.simple_text), text);
    }
}
