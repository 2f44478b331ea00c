package com.elvavo.elvavo.main;

class MainActivity$8$1 implements Runnable {
    final int missedCallCount;
    final MainActivity$8 task;

    MainActivity$8$1(MainActivity$8 mainActivity$8, int i) {
        this.task = mainActivity$8;
        this.missedCallCount = i;
    }

    @Override
    public void run() {
        // The count read in the background is applied to the activity here.
        this.task.activity.updateMissedCallCount(this.missedCallCount);
    }
}
