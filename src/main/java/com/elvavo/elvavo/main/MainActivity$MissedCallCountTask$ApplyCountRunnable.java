package com.elvavo.elvavo.main;

class MainActivity$MissedCallCountTask$ApplyCountRunnable implements Runnable {
    final int missedCallCount;
    final MainActivity$MissedCallCountTask task;

    MainActivity$MissedCallCountTask$ApplyCountRunnable(MainActivity$MissedCallCountTask task, int missedCallCount) {
        this.task = task;
        this.missedCallCount = missedCallCount;
    }

    @Override
    public void run() {
        // The count read in the background is applied to the activity here.
        this.task.activity.updateMissedCallCount(this.missedCallCount);
    }
}
