/*
 * Reaches ChannelApiDemoActivity through the activity field of its parent
 * PrintLocalSubscribedChannelsRunnable, logging "complete" when consoleLog exists and calling
 * setSubmitEnabled(true).
 */
package com.elvavo.elvavo.debug;

class ChannelApiDemoActivity$PrintLocalSubscribedChannelsRunnable$CompletionRunnable implements Runnable {
    final ChannelApiDemoActivity$PrintLocalSubscribedChannelsRunnable parent;

    ChannelApiDemoActivity$PrintLocalSubscribedChannelsRunnable$CompletionRunnable(ChannelApiDemoActivity$PrintLocalSubscribedChannelsRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The activity is read from the parent on each run; this class keeps no reference of its
        // own to it.
        if (this.parent.activity.consoleLog != null) {
            this.parent.activity.consoleLog.appendLine("complete");
        }
        this.parent.activity.setSubmitEnabled(true);
    }
}
