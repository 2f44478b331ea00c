/*
 * Runs on the UI thread after a call ends. It removes the call fragment and finishes the activity
 * when the video auto-show flag is off. While the activity is stopped or saving state, it only
 * sets a pending flag.
 */
package com.elvavo.elvavo.main;

import com.elvavo.elvavo.ui.call.voip.VoipCallFragment;

class MainActivity$EndCallReceiver$RemoveCallScreenRunnable implements Runnable {
    final MainActivity$EndCallReceiver receiver;

    MainActivity$EndCallReceiver$RemoveCallScreenRunnable(MainActivity$EndCallReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // While stopped or saving state, only mark the call screen for later removal.
        if (!this.receiver.activity.stopped && !this.receiver.activity.savingState) {
            if (!this.receiver.activity.isFinishing()) {
                MainActivity.destroyCallFragment(this.receiver.activity, VoipCallFragment.autoShowVideo);
                // A false flag is set back to true before finishing, so the next call starts from
                // true again.
                if (!VoipCallFragment.autoShowVideo) {
                    VoipCallFragment.autoShowVideo = true;
                    this.receiver.activity.finish();
                }
            }
        } else {
            this.receiver.activity.pendingDestroyCallScreen = true;
        }
    }
}
