/*
 * Runnable that asks the activity to show its call screen when run.
 */
package com.elvavo.elvavo.main;

final class MainActivity$ShowCallScreenRunnable implements Runnable {
    final MainActivity activity;

    MainActivity$ShowCallScreenRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        this.activity.showCallScreen();
    }
}
