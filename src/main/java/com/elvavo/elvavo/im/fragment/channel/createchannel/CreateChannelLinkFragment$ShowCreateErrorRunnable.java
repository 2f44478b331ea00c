package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.support.v7.app.AlertDialog;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.type.ElvavoError;

/**
 * Main-thread step after a failed create. The progress dialog is closed before the error dialog
 * for this error code appears.
 */
class CreateChannelLinkFragment$ShowCreateErrorRunnable implements Runnable {
         final CreateChannelLinkFragment fragment;
         final ElvavoError error;

    CreateChannelLinkFragment$ShowCreateErrorRunnable(CreateChannelLinkFragment fragment, ElvavoError error) {
        this.fragment = fragment;
        this.error = error;
    }

            @Override
            public void run() {
                this.fragment.progressDialog.dismiss();
                AlertDialog errorDialog = ElvavoDialogFactory.getInstance().createRequestErrorDialog(this.fragment.getActivity(), this.error.getCode());
                // Done was disabled in createChannel. The dismiss listener is what brings it back.
                errorDialog.setOnDismissListener(new CreateChannelLinkFragment$ShowCreateErrorRunnable$RevalidateOnDismissListener(this));
                errorDialog.show();
            }
        }
