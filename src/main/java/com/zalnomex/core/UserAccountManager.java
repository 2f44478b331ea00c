package com.zalnomex.core;

/**
 * The GIF service user. This app reaches the service with its application credentials only and
 * never signs a user in, so the user's own feed is not asked for.
 */
public class UserAccountManager {
    public boolean isSignedIn() {
        return false;
    }
}
