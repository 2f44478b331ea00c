package com.elvavo.management.messages.dto;

/**
 * Why credit is earned, as the credit service knows it.
 */
public enum EarnCreditReason {
    INVITE,
    SHARE,
    SIGNUP,
    PROMOTION
}
