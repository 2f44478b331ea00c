package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

/**
 * Reports the IQ error and its description to the outer callback on the main thread.
 */
class ElvavoCCC$11$2 implements Runnable {
    final ElvavoCCC$11 outer;
    final ElvavoError error;

    ElvavoCCC$11$2(ElvavoCCC$11 outer, ElvavoError error) {
        this.outer = outer;
        this.error = error;
    }

    public void run() {
        this.outer.callback.onError(this.error, this.error.getDescription());
    }
}
