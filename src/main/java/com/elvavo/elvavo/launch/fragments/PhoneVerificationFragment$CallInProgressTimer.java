package com.elvavo.elvavo.launch.fragments;

import android.app.Activity;
import android.os.CountDownTimer;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;

/**
 * Counts down the call wait, one tick per second, updating the text and the bar.
 */
class PhoneVerificationFragment$CallInProgressTimer extends CountDownTimer {
    final PhoneVerificationFragment fragment;

    PhoneVerificationFragment$CallInProgressTimer(PhoneVerificationFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        Log.debug(PhoneVerificationFragment.TAG, "create timer");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long second = millisUntilFinished / 1000;
        Log.debug(PhoneVerificationFragment.TAG, "remain time :" + second);
        fragment.callTimerText.setText(fragment.getResources().getString(R.string.verification_request_code, String.valueOf(second)));
        // Progress is elapsed seconds. Example: 14999 ms left gives second 14 and progress 6.
        fragment.progressBar.setProgress(PhoneVerificationFragment.MAX_CALL_SECS - (int) second);
    }

    @Override
    public void onFinish() {
        Activity activity = fragment.getActivity();
        // The timer can outlive the activity, so it skips the view update once the activity is
        // gone.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        fragment.setCallInProgress(false);
    }
}
