package com.m800.phoneverification.impl.responseblock;

/**
 * Reply to a call notification (notify, notifyOut, notify2). The controllers act on its arrival
 * only, not on its content.
 */
public class NotifyResponse {
}
