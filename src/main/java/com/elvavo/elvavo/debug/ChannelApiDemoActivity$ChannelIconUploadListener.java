/*
 * Logs the stages of an upload to the consoleLog of ChannelApiDemoActivity, skipping each line
 * when consoleLog is null. Completion and error both call setSubmitEnabled(true); only the error
 * path also records the fileUploadFailure analytics event. Progress reports carrying a length are
 * ignored.
 */
package com.elvavo.elvavo.debug;

import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;

import java.util.Map;

class ChannelApiDemoActivity$ChannelIconUploadListener implements _ProgressListener {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$ChannelIconUploadListener(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(long length) {
    }

    @Override
    public void onStart(UploadItem uploadItem, long length) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("transferStarted uploadItem:" + uploadItem.getPath());
        }
    }

    @Override
    public void onComplete(int code, String url, UploadItem uploadItem, Map<String, String> headers) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("transferFinished code:" + code + " url:" + url);
        }
        // Runs whatever code the transfer finished with, so any completed transfer calls
        // setSubmitEnabled(true).
        this.activity.setSubmitEnabled(true);
    }

    @Override
    public void onError(int code, UploadItem uploadItem) {
        if (this.activity.consoleLog != null) {
            this.activity.consoleLog.appendLine("transferFailed code:" + code);
        }
        this.activity.setSubmitEnabled(true);
        Analytics.logEvent(EventCategories.FileSharing.Single.fileUploadFailure);
    }
}
