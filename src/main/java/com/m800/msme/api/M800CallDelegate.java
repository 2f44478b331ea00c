/*
 * Callbacks for one call's events, each receiving the call. They cover state changes that parallel
 * M800CallState, ending and failure with an integer code and a string map, errors with a code
 * only, and per-media-type start, stop, pause, mute and enable events with a long value. Route and
 * camera changes, ready video views and network statistics are reported as well.
 */
package com.m800.msme.api;

import android.view.SurfaceView;

import com.m800.msme.jni.EMsmeMediaRouteType;
import com.m800.msme.jni.EMsmeMediaType;
import com.m800.msme.jni.MSMEVideoCameraSelection;

import java.util.Map;

public interface M800CallDelegate {
    void onCallAnswering(M800Call m800Call);

    void onCallConnected(M800Call m800Call);

    /**
     * Ending and failure carry both a code and a string map; onCallError carries only a code.
     */
    void onCallEnded(M800Call m800Call, int code, Map<String, String> map);

    void onCallError(M800Call m800Call, int code);

    void onCallFailed(M800Call m800Call, int code, Map<String, String> map);

    void onCallHeld(M800Call m800Call);

    void onCallIdle(M800Call m800Call);

    void onCallIncoming(M800Call m800Call);

    void onCallLocalHeld(M800Call m800Call);

    void onCallMuted(M800Call m800Call);

    void onCallOutgoing(M800Call m800Call);

    void onCallReconnecting(M800Call m800Call);

    void onCallRemoteHeld(M800Call m800Call);

    void onCallResumed(M800Call m800Call);

    void onCallRinging(M800Call m800Call);

    void onCallStarted(M800Call m800Call);

    /**
     * Reports an integer status together with a boolean flag.
     */
    void onCallStatusChanged(M800Call m800Call, int status, boolean flag);

    void onCallTalking(M800Call m800Call);

    void onCallTerminated(M800Call m800Call);

    void onCallUnmuted(M800Call m800Call);

    void onCameraSelectionChanged(M800Call m800Call, MSMEVideoCameraSelection cameraSelection);

    /**
     * Passes the local video view once it is ready to attach.
     */
    void onLocalVideoViewReady(M800Call m800Call, SurfaceView surfaceView);

    void onMediaEnabledChanged(M800Call m800Call, EMsmeMediaType mediaType, boolean enabled);

    /**
     * Each media callback names the affected media type and a long value.
     */
    void onMediaMuted(M800Call m800Call, EMsmeMediaType mediaType, long value);

    void onMediaPaused(M800Call m800Call, EMsmeMediaType mediaType, long value);

    void onMediaResumed(M800Call m800Call, EMsmeMediaType mediaType, long value);

    void onMediaRouteChanged(M800Call m800Call, EMsmeMediaRouteType routeType);

    void onMediaStarted(M800Call m800Call, EMsmeMediaType mediaType, long value);

    void onMediaStopped(M800Call m800Call, EMsmeMediaType mediaType, long value);

    void onMediaUnmuted(M800Call m800Call, EMsmeMediaType mediaType, long value);

    /**
     * Reports sent and received counts as longs.
     */
    void onNetworkStatsChanged(M800Call m800Call, long sent, long received);

    /**
     * Passes the remote video view once it is ready to attach.
     */
    void onRemoteVideoViewReady(M800Call m800Call, SurfaceView surfaceView);
}
