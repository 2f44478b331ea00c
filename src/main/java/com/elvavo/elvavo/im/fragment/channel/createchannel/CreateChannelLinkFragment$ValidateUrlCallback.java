package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.os.Handler;

import com.elvavo.Log;
import com.elvavo.type.ElvavoError;

/**
 * Turns validation callbacks into Handler messages so they are handled on the thread that built
 * this object.
 */
class CreateChannelLinkFragment$ValidateUrlCallback implements ValidateChannelUrlTask.Callback {

        final CreateChannelLinkFragment fragment;

        private Handler handler;

        CreateChannelLinkFragment$ValidateUrlCallback(CreateChannelLinkFragment fragment) {
            this.fragment = fragment;
            // A Handler made without a Looper uses the current thread's Looper. Built in
            // checkChannelAvailable, results land on that thread.
            this.handler = new Handler(new CreateChannelLinkFragment$ValidateUrlCallback$ValidationResultCallback(this));

        }

        @Override
        public void onUrlAvailable(ValidateChannelUrlTask task, String link) {
            this.handler.obtainMessage(102, link).sendToTarget();
        }

        @Override
        public void onUrlAlreadyExists(ValidateChannelUrlTask task, String link) {
            this.handler.obtainMessage(103, link).sendToTarget();
        }

        @Override
        public void onUrlCheckFailed(ValidateChannelUrlTask task, String link, ElvavoError error, String info) {
            // The failure details are only logged. The screen just shows the timeout text.
            Log.error(CreateChannelLinkFragment.logTag, "Fail to check URL: " + error.name() + " " + info);
            this.handler.obtainMessage(104, link).sendToTarget();
        }
    }
