package com.elvavo.elvavo.social;

import android.content.Intent;

/**
 * recoveryIntent is set only for failures the user can resolve; otherwise it is null.
 */
class GoogleAccountManager$GoogleAuthResult {
    final GoogleAccountManager manager;

    Intent recoveryIntent;

    boolean success;

    GoogleAccountManager$GoogleAuthResult(GoogleAccountManager manager, boolean success, Intent intent) {
        this.manager = manager;
        this.success = success;
        this.recoveryIntent = intent;
    }
}
