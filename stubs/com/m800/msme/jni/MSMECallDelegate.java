// Stand-in for the call event director of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

/**
 * Receives a call's events; every event does nothing unless overridden.
 */
public class MSMECallDelegate {
    public String uniqueKey() {
        return toString();
    }

    public boolean isNeedToRemove() {
        return false;
    }

    public void callHoldByLocal(MSMECallRef call, long statusCode) {
    }

    public void callUnholdByLocal(MSMECallRef call, long statusCode) {
    }

    public void callHoldByRemote(MSMECallRef call, long statusCode) {
    }

    public void callUnHoldByRemote(MSMECallRef call, long statusCode) {
    }

    public void callMuted(MSMECallRef call, long statusCode) {
    }

    public void callUnmuted(MSMECallRef call, long statusCode) {
    }

    public void callStartPlayingFilePlayback(MSMECallRef call, long statusCode) {
    }

    public void callRestartPlayingFilePlayback(MSMECallRef call, long statusCode) {
    }

    public void callFailedToPlayFilePlayback(MSMECallRef call, long statusCode) {
    }

    public void callBeginTalking(MSMECallRef call, long statusCode) {
    }

    public void callTerminated(MSMECallRef call, long statusCode, StringMap reasonMap) {
    }

    public void callDial(MSMECallRef call, long statusCode) {
    }

    public void callWillStartMedia(MSMECallRef call, long statusCode) {
    }

    public void callEstablishing(MSMECallRef call, long statusCode) {
    }

    public void callAnswering(MSMECallRef call, long statusCode) {
    }

    public void callAnswered(MSMECallRef call, long statusCode) {
    }

    public void callProgress(MSMECallRef call, long statusCode, StringMap reasonMap) {
    }

    public void callWillDestroy(MSMECallRef call, long statusCode) {
    }

    public void networkQualityReport(MSMECallRef call, long jitter, long packetLoss) {
    }

    public void callMediaRouteChanged(MSMECallRef call, EMsmeMediaRouteType route) {
    }

    public void callNewMediaOffer(MSMECallRef call, EMsmeMediaType media) {
    }

    public void callEvLocalSurfaceViewCreated(MSMECallRef call, Object surfaceViewObj) {
    }

    public void callEvRemoteSurfaceViewCreated(MSMECallRef call, Object surfaceViewObj) {
    }

    public void callReconnecting(MSMECallRef call, int attemptCount, boolean isPeer) {
    }

    public void callFailedToReconnect(MSMECallRef call, int errorCode) {
    }

    public void callMediaRejected(MSMECallRef call, EMsmeMediaType type, long errcode) {
    }

    public void callMediaAccepted(MSMECallRef call, EMsmeMediaType type, long errcode) {
    }

    public void callMediaRemoved(MSMECallRef call, EMsmeMediaType type, long errcode) {
    }

    public void callMediaError(MSMECallRef call, EMsmeMediaType type, long errcode) {
    }

    public void callMediaStreamLost(MSMECallRef call, EMsmeMediaType type, long code) {
    }

    public void callMediaStreamResumed(MSMECallRef call, EMsmeMediaType type, long code) {
    }

    public void callPeerCameraStatusChange(MSMECallRef call, MSMEVideoCameraSelection cameraSelection) {
    }
}
