/*
 * Confirms deletion of a profile image. Pressing the dialog button asks the connection to delete
 * it, passing along the progress listener given at construction, which receives the outcome.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.DialogInterface;

import com.elvavo.connect.IElvavoConnect;
import com.elvavo.filetransfer.ProgressListener;

class AccountFragment$ConfirmDeleteImageClickListener implements DialogInterface.OnClickListener {
    final AccountFragment fragment;
    final IElvavoConnect connect;
    final ProgressListener listener;

    AccountFragment$ConfirmDeleteImageClickListener(AccountFragment fragment, final IElvavoConnect connect, final ProgressListener listener) {
        this.fragment = fragment;
        this.connect = connect;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The pressed button index is not checked, so any button wired to this listener starts the
        // deletion.
        connect.deleteProfileImage(listener);
    }
}
