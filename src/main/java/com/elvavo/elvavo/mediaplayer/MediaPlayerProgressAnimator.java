/*
 * Runs a linear ValueAnimator from the listener's start progress to the value returned by
 * onFailure(), over getDuration() milliseconds, and passes each frame value to onProgressUpdate.
 * start() cancels any running animation first, so each instance holds at most one.
 */
package com.elvavo.elvavo.mediaplayer;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.elvavo.Log;

public class MediaPlayerProgressAnimator {

    private ValueAnimator animator;

    private MediaPlayerProgressAnimator.IProgressUpdateListener listener;

    private final ValueAnimator.AnimatorUpdateListener updateListener = anim -> {
        listener.onProgressUpdate((float) anim.getAnimatedValue());
    };

    public MediaPlayerProgressAnimator(MediaPlayerProgressAnimator.IProgressUpdateListener listener) {
        this.listener = listener;
    }

    public void start() {
        stop();
        Log.debug("startProgressAnimation " + this);
        animator = ValueAnimator.ofFloat(listener.getStartProgress(), listener.onFailure())
                .setDuration(listener.getDuration());
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            Log.debug("stopProgressAnimation " + this);
            // Listeners are removed before cancel so that no further update reaches the listener.
            // A second call does nothing.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    public interface IProgressUpdateListener {

        float getStartProgress();

        void onProgressUpdate(float progress);

        float onFailure();

        int getDuration();
    }
}
