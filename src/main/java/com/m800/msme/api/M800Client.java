/*
 * Client-level engine API. It takes a configuration and a delegate, starts outgoing calls, turns
 * push bundles into incoming calls or processes them, validates recipients, and reports client
 * state, the client id and the merged call.
 */
package com.m800.msme.api;

import android.os.Bundle;

import com.m800.msme.jni.EMSMEVideoCallProfile;
import com.m800.msme.jni.MSMEVideoCameraSelection;

import java.util.Map;

public interface M800Client {
    void configure(M800ClientConfiguration m800ClientConfiguration);

    String getClientId();

    M800ClientState getState2();

    M800MergedCall getMergedCall2();

    /**
     * Builds an incoming-call object from a push bundle.
     */
    M800IncomingCall handleIncomingCall(Bundle bundle);

    boolean isCallActive(long callId);

    boolean isValidRecipient(String recipient);

    void processPush(Bundle bundle);

    void setAutoRegister(boolean autoRegister);

    void setCameraSelection(MSMEVideoCameraSelection cameraSelection);

    void setDelegate(M800ClientDelegate m800ClientDelegate);

    void setVideoCallProfile2(EMSMEVideoCallProfile profile);

    void stop2();

    M800OutgoingCall startCall(String recipient, String name, String number, Map<String, String> map, String tag);

    /**
     * States are listed from Stopped through Initializing and configuration to Ready and
     * Registered.
     */
    public enum M800ClientState {
        Stopped,
        Initializing,
        Configurating,
        Initialized,
        Ready,
        Registered
    }
}
