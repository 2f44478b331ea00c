/*
 * Drives recording from a repeating countdown. Each tick refreshes the activity's progress,
 * completes a deferred record-button release, and carries out pending pause or stop requests.
 * onFinish restarts the timer unless stopTimer has set cancelled, so ticks continue until it is
 * stopped. A stop is forced once the requested length passes 6000, and any pending pause or stop
 * waits until more than 1200 ms after recordStartTime.
 */
package com.elvavo.elvavo.camera;

import android.os.CountDownTimer;

import com.elvavo.Log;

class ElvavoMeCameraActivity$MCountDownTimer extends CountDownTimer {

    private boolean cancelled;
    private int secondsLeft;
    private boolean releasePending;
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$MCountDownTimer(ElvavoMeCameraActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    final void onButtonDown() {
        this.activity.recordButton.setPressed(true);
        this.secondsLeft = 15;
    }

    /**
     * secondsLeft is 15 after onButtonDown and -1 after reset; only a negative value releases the
     * button at once, otherwise the release is left to onTick.
     */
    final void onButtonUp() {
        if(this.secondsLeft < 0) {
            this.activity.recordButton.setPressed(false);
        } else {
            this.releasePending = true;
        }

    }

    final void startTimer() {
        this.cancelled = false;
        this.start();
    }

    /** Clears what the previous recording left: a deferred button release and the tick count. */
    final void reset() {
        this.releasePending = false;
        this.secondsLeft = -1;
        this.cancelled = false;
    }

    final void stopTimer() {
        this.cancelled = true;
        this.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.activity.updateProgress();
        // Post-decrement: with secondsLeft at 15 the check reads 15, 14 and so on, so the deferred
        // release happens on the 17th tick, when it reads -1.
        if(this.secondsLeft-- < 0 && this.releasePending) {
            this.activity.recordButton.setPressed(false);
            this.releasePending = false;
        }

        if(this.activity.getTotalRequestedRecordLength() > 6000) {
            this.activity.stopPending = true;
        }

        if(this.activity.pausePending || this.activity.stopPending) {
            // Requests made within 1200 ms of recordStartTime stay pending and are retried on
            // later ticks.
            if(System.currentTimeMillis() - this.activity.recordStartTime > 1200L) {
                if(this.activity.stopPending) {
                    this.activity.stopPending = false;
                    Log.debug(ElvavoMeCameraActivity.getLogTag(), "Countdown timer calling stopVideoCapture");
                    this.activity.stopAndCompileVideo();
                } else {
                    this.activity.pausePending = false;
                    if(this.activity.getTotalRequestedRecordLength() > 6000) {
                        Log.debug(ElvavoMeCameraActivity.getLogTag(), "onTick calling stopVideoCapture");
                        this.activity.stopAndCompileVideo();
                    } else {
                        Log.debug(ElvavoMeCameraActivity.getLogTag(), "onTick calling pauseVideoCapture");
                        this.activity.pauseVideoCapture(false);
                    }
                }
            }
        }

    }

    @Override
    public void onFinish() {
        // stopTimer sets cancelled before cancelling, so a finish after a stop does not restart
        // the countdown.
        if(!this.cancelled) {
            this.start();
        }

    }

    public void prepare() {
    }
}
