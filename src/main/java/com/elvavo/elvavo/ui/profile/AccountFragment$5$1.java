package com.elvavo.elvavo.ui.profile;

import android.content.DialogInterface;

import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

class AccountFragment$5$1 implements DialogInterface.OnClickListener {
    final AccountFragment$5 owner;
    final String text;

    AccountFragment$5$1(AccountFragment$5 owner, final String text) {
        this.owner = owner;
        this.text = text;
    }

    /**
     * Copies the captured text whichever item was chosen, because the dialog offers only a copy
     * entry.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        UiUtils.copyToClipboard(owner.fragment.getResources().getText(R.string.simple_text), text);
    }
}
