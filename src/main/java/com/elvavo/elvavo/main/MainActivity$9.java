package com.elvavo.elvavo.main;

final class MainActivity$9 implements Runnable {
    final MainActivity activity;

    MainActivity$9(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        // Wraps showCallScreen so it can be posted or run later.
        this.activity.showCallScreen();
    }
}
