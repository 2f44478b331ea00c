package com.m800.phoneverification.api;

/**
 * How a number is verified; the name is sent to the server as the flow ("method"/"flowType").
 * MobileTerminated: the server calls the phone. MobileOriginated: the phone calls an access number.
 * SMS and IVR: a code is sent by text message or read out in a call.
 */
public enum M800FlowMode {
    MobileTerminated,
    MobileOriginated,
    SMS,
    IVR
}
