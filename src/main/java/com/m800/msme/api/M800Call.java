/*
 * Controls and queries a single call. It covers identity, direction, numbers, state and
 * on-net/off-net type; accepting, rejecting and hanging up; muting and per-media-type enabling;
 * video surface placement; and start parameters. Delegates added here receive the call's events.
 */
package com.m800.msme.api;

import android.view.SurfaceView;

import com.m800.msme.jni.EMsmeMediaType;
import com.m800.msme.jni.EMsmeVideoRenderSurface;
import com.m800.msme.jni.EVideoScalingMode;

public interface M800Call {
    void accept();

    void addDelegate(M800CallDelegate delegate);

    String getCallId();

    M800CallDirection getDirection();

    String getLocalNumber();

    String getRemoteName();

    String getRemoteNumber();

    M800CallState getState();

    M800CallType getType();

    void hangup();

    boolean hasMediaType(EMsmeMediaType mediaType);

    boolean isConnected();

    boolean isMediaTypeActive(EMsmeMediaType mediaType);

    void reject();

    void removeDelegate(M800CallDelegate delegate);

    void setMuted(boolean muted);

    boolean setMediaEnabled(EMsmeMediaType mediaType, boolean enabled);

    void setRecipient(String recipient);

    void setRecipientWithVideo(String recipient, boolean withVideo);

    /**
     * Places video on a surface as a left, top, right, bottom rectangle with a z-order and a
     * scaling mode.
     */
    void setVideoRenderSurface2(SurfaceView surfaceView, EMsmeVideoRenderSurface renderSurface, long left, long top, long right, long bottom, long zOrder, EVideoScalingMode scalingMode);

    void startWithParameters(String recipient, boolean withVideo, int mode, boolean flag, long value);

    public enum M800CallDirection {
        Incoming,
        Outgoing
    }

    /**
     * Covers the life of a call from Idle through Talking to Terminated, with separate local and
     * remote hold states.
     */
    public enum M800CallState {
        Idle,
        Outgoing,
        Incoming,
        Ringing,
        Answering,
        Talking,
        LocalHeld,
        RemoteHeld,
        Terminated,
        Reconnecting
    }

    /**
     * Onnet and Offnet tell apart the two call types getType reports.
     */
    public enum M800CallType {
        Onnet,
        Offnet
    }
}
