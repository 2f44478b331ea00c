package com.elvavo.elvavo.debug;

/**
 * Failure path, run on the main thread. The count is always reported as 0.
 */
class ChannelApiDemoActivity$43$2 implements Runnable {
    final ChannelApiDemoActivity$43 callback;

    ChannelApiDemoActivity$43$2(ChannelApiDemoActivity$43 channelApiDemoActivity$43) {
        this.callback = channelApiDemoActivity$43;
    }

    @Override
    public void run() {
        // The console may be null, and then only submit is re-enabled.
        if (this.callback.activity.consoleLog != null) {
            this.callback.activity.consoleLog.appendLine("complete, result:false newInsertCount:0");
        }
        this.callback.activity.setSubmitEnabled(true);
    }
}
