/*
 * Extends M800Call with answering with video and forwarding to a target.
 */
package com.m800.msme.api;

public interface M800IncomingCall extends M800Call {
    void answerWithVideo();

    void forwardTo(String target);
}
