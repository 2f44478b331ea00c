package com.elvavo.elvavo.debug;

/**
 * Success path, run on the main thread. It logs the insert count and re-enables submit.
 */
class ChannelApiDemoActivity$43$1 implements Runnable {
    final ChannelApiDemoActivity$43 callback;
    final int newInsertCount;

    ChannelApiDemoActivity$43$1(ChannelApiDemoActivity$43 channelApiDemoActivity$43, int newInsertCount) {
        this.callback = channelApiDemoActivity$43;
        this.newInsertCount = newInsertCount;
    }

    @Override
    public void run() {
        // The console may be null, and then only submit is re-enabled.
        if (this.callback.activity.consoleLog != null) {
            this.callback.activity.consoleLog.appendLine("complete, result:true newInsertCount:" + this.newInsertCount);
        }
        this.callback.activity.setSubmitEnabled(true);
    }
}
