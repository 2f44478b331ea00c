package com.elvavo.elvavo.social;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

/**
 * Pairs an account name with the credential whose selected account was set to that name.
 */
class GoogleAccountManager$GoogleAccount {
    final GoogleAccountManager manager;

    final String accountName;

    final GoogleAccountCredential credential;

    GoogleAccountManager$GoogleAccount(GoogleAccountManager manager, String accountName, GoogleAccountCredential credential) {
        this.manager = manager;
        this.accountName = accountName;
        this.credential = credential;
    }
}
