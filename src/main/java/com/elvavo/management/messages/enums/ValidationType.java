package com.elvavo.management.messages.enums;

/**
 * How the phone number is verified: a code sent by SMS, a code read out in a call (IVR), or the
 * phone verification SDK (passive validation).
 */
public enum ValidationType {
    SMS,
    IVR,
    VERIFICATION_SDK
}
