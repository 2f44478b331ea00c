/*
 * Reads the missed call count on whichever thread runs this task. It then posts the number to the
 * main thread in a runnable that receives this task and the count.
 */
package com.elvavo.elvavo.main;

import com.elvavo.elvavo.calllog.ElvavoCallLogHelper;
import com.elvavo.utils.ElvavoServiceExecutor;

class MainActivity$MissedCallCountTask implements Runnable {
    final MainActivity activity;

    MainActivity$MissedCallCountTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        int missedCallCount = ElvavoCallLogHelper.getMissedCallCount();
        ElvavoServiceExecutor.postToMainThread(new MainActivity$MissedCallCountTask$ApplyCountRunnable(this, missedCallCount));
    }
}
