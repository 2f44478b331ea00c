package com.m800.msme.api;

/**
 * An outgoing call: dialled with connect, withdrawn before it is answered with cancel.
 */
public interface M800OutgoingCall extends M800Call {
    void connect();

    void cancel();
}
