package com.elvavo.chat;

/**
 * Reports IQ success to the outer callback. It is posted to the main thread.
 */
class ElvavoCCC$11$1 implements Runnable {
    final ElvavoCCC$11 outer;

    ElvavoCCC$11$1(ElvavoCCC$11 outer) {
        this.outer = outer;
    }

    public void run() {
        this.outer.callback.onSuccess();
    }
}
