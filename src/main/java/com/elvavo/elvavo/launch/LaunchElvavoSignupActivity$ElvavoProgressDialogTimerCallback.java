package com.elvavo.elvavo.launch;

/**
 * Called by the timer after the progress dialog has been hidden on timeout.
 */
public interface LaunchElvavoSignupActivity$ElvavoProgressDialogTimerCallback {
   void onTimeout();
}
