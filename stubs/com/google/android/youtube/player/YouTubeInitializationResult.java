// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (a jar from Google, never on any
// registry).
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /** A dialog telling the user what is missing; the request code is for the activity result of its action. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(this == SERVICE_MISSING ? "The YouTube app is needed to play this video." : name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
