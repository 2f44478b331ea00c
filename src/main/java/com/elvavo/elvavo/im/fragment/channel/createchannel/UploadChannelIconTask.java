/*
 * Uploads a channel's profile image from a local path and reports the outcome through Callback.
 * With no path it finishes at once and reports success with upload id 0. Otherwise the upload
 * listener finishes the task and forwards completion or error, and failures are also logged as an
 * analytics event. release drops the callback so later listener events report nothing.
 */
package com.elvavo.elvavo.im.fragment.channel.createchannel;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.filetransfer.UploadItem;
import com.elvavo.filetransfer._ProgressListener;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.task.Task;

import java.util.Map;

public class UploadChannelIconTask extends Task {

    private String channelId;
    private String iconPath;
    Callback callback;

    public UploadChannelIconTask(String channelId, String iconPath, Callback callback) {

        this.channelId = channelId;
        this.iconPath = iconPath;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (iconPath != null) {
            ElvavoCCC.uploadChannelProfileImage(channelId, iconPath, new _ProgressListener() {
                // Start and progress events are ignored; only the final outcome matters.
                @Override
                public void onStart(UploadItem uploadItem, long length) {
                }

                @Override
                public void onProgress(long progress) {
                }

                @Override
                public void onError(int code, UploadItem uploadItem) {
                    finish();
                    if (callback != null) {
                        // The numeric code is passed both as the upload id and, as text, as the
                        // error code; headers are always null.
                        callback.onUploadFailed(UploadChannelIconTask.this, code, String.valueOf(code), uploadItem, null);
                    }
                    Analytics.logEvent(EventCategories.FileSharing.Single.fileUploadFailure);
                }

                @Override
                public void onComplete(int code, String url, UploadItem uploadItem, Map<String, String> fileUrls) {
                    // In every path finish is called before the callback is notified.
                    finish();
                    if (callback != null) {
                        callback.onUploadFinished(UploadChannelIconTask.this, code);
                    }
                }
            });
        } else {
            finish();
            if (callback != null) {
                callback.onUploadFinished(this, 0);
            }
        }
    }

    @Override
    public void release() {
        this.callback = null;
    }

    public interface Callback {
        void onUploadFinished(UploadChannelIconTask task, int uploadId);

        void onUploadFailed(UploadChannelIconTask task, int uploadId, String errorCode, UploadItem uploadItem, Map<String, String> headers);
    }
}
