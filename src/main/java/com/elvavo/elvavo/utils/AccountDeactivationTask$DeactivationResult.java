package com.elvavo.elvavo.utils;

import android.app.Activity;

/**
 * The caller's side of AccountDeactivationTask: it supplies the activity to finish and receives
 * error codes.
 */
public interface AccountDeactivationTask$DeactivationResult {
    Activity getActivity();

    /**
     * Receives either the code returned when sending fails or the server's packet error code.
     */
    void onError(int errorCode);
}
