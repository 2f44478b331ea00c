package com.elvavo.elvavo.debug;

class ChannelApiDemoActivity$10$1 implements Runnable {
    final ChannelApiDemoActivity$10 parent;

    ChannelApiDemoActivity$10$1(ChannelApiDemoActivity$10 parent) {
        this.parent = parent;
    }

    /**
     * Posted to the main thread once every room is printed, so completion is reported there.
     */
    @Override
    public void run() {
        if (this.parent.activity.consoleLog != null) {
            this.parent.activity.consoleLog.appendLine("complete");
        }
        this.parent.activity.setSubmitEnabled(true);
    }
}
