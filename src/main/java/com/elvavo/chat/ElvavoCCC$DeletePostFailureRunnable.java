/*
 * When run, reports that deleting posts failed. It passes the post keys given at construction, the
 * error and its description to the delete callback held by the delete response handler.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

import java.util.List;

final class ElvavoCCC$DeletePostFailureRunnable implements Runnable {
    final ElvavoCCC$HandleDeleteMessageResponseCallback callback;
    final List postKeys;
    final ElvavoError error;

    ElvavoCCC$DeletePostFailureRunnable(final ElvavoCCC$HandleDeleteMessageResponseCallback handleDeleteMessageResponseCallback, final List list, final ElvavoError error) {
        this.callback = handleDeleteMessageResponseCallback;
        this.postKeys = list;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.deleteCallback.onDeletePostResult(postKeys, error, error.getDescription());
    }
}
