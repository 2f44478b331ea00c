package com.elvavo.elvavo.debug;

import android.view.View;

/**
 * Click listener that submits the activity's input on every click (submitInput).
 */
class ChannelApiDemoActivity$SubmitClickListener implements View.OnClickListener {
    final ChannelApiDemoActivity activity;

    ChannelApiDemoActivity$SubmitClickListener(ChannelApiDemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.submitInput();
    }
}
