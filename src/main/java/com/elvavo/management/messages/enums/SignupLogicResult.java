package com.elvavo.management.messages.enums;

/**
 * What the server did for a sign-up: created a new account, or took over an existing one for the
 * number (on a new device, or on the device it was registered with).
 */
public enum SignupLogicResult {
    NEW_USER,
    EXISTING_USER_NEW_DEVICE,
    EXISTING_USER_SAME_DEVICE
}
