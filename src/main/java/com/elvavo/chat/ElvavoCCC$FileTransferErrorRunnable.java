/*
 * Reports a file transfer error to a progress listener. Only the numeric error code is passed,
 * with null as the second argument, so the description is dropped.
 */
package com.elvavo.chat;

import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.type.ElvavoError;

final class ElvavoCCC$FileTransferErrorRunnable implements Runnable {
    final _ProgressListener listener;
    final ElvavoError error;

    ElvavoCCC$FileTransferErrorRunnable(_ProgressListener listener, ElvavoError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        this.listener.onError(this.error.getCode(), null);
    }
}
