package com.elvavo.elvavo.im.fragment.channel.createchannel;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvetra.wispiapp.R;

/**
 * Applies an availability result to the screen. The codes 102, 103 and 104 must match
 * ValidateUrlCallback. Other codes change nothing beyond hiding the spinner.
 */
class CreateChannelLinkFragment$ValidateUrlCallback$ValidationResultCallback implements Handler.Callback {
        final CreateChannelLinkFragment$ValidateUrlCallback callback;

        CreateChannelLinkFragment$ValidateUrlCallback$ValidationResultCallback(CreateChannelLinkFragment$ValidateUrlCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Results for a hidden fragment are dropped but still marked handled.
            if (!this.callback.fragment.isVisible()) {
                return true;
            }

            this.callback.fragment.validationProgress.setVisibility(View.INVISIBLE);

            String link = this.callback.fragment.linkEditText.getText().toString();
            // A result is ignored once the field is back to the bare prefix.
            if (link.equals(this.callback.fragment.channelUrlPrefix)) {
                this.callback.fragment.linkValidMessage.setText("");
                this.callback.fragment.linkValidMessage.setVisibility(View.INVISIBLE);
                return true;
            }

            switch (msg.what) {
                case 102:
                    this.callback.fragment.linkValidMessage.setTextColor(this.callback.fragment.validColor);
                    // msg.obj holds the checked link from onUrlAvailable. This is the only place
                    // Done is enabled.
                    this.callback.fragment.linkValidMessage.setText(this.callback.fragment.getString(R.string.channel_name_available, (String) msg.obj));
                    this.callback.fragment.linkValidMessage.setVisibility(View.VISIBLE);
                    this.callback.fragment.enableDone();
                    break;
                case 103:
                    this.callback.fragment.linkValidMessage.setTextColor(this.callback.fragment.invalidColor);
                    this.callback.fragment.linkValidMessage.setText(R.string.channel_name_taken);
                    this.callback.fragment.linkValidMessage.setVisibility(View.VISIBLE);
                    this.callback.fragment.disableDone();
                    break;
                case 104:
                    this.callback.fragment.linkValidMessage.setTextColor(this.callback.fragment.invalidColor);
                    this.callback.fragment.linkValidMessage.setText(R.string.channel_checking_time_out);
                    this.callback.fragment.linkValidMessage.setVisibility(View.VISIBLE);
                    // A timeout disables Done just like a taken id.
                    this.callback.fragment.disableDone();
                    break;
            }

            return true;
        }
    }
