/*
 * Wraps one native MSMECall as the public call, incoming-call and outgoing-call interfaces.
 * getCall2 keeps a weak cache keyed by the native call id, so repeated lookups for a live call
 * return the same wrapper. A new wrapper also adds the shared CallEventCenter as a delegate on the
 * native call. Getters translate native states, directions and types into the public enums, using
 * a fixed default when nothing matches. Actions forward to the native call, and some wrap the call
 * in try/catch, log the failure and return false or nothing instead of throwing.
 */
package com.m800.msme.impl;

import android.view.SurfaceView;

import com.m800.msme.api.Log;
import com.m800.msme.api.M800Call;
import com.m800.msme.api.M800CallDelegate;
import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800OutgoingCall;
import com.m800.msme.jni.EMsmeMediaError;
import com.m800.msme.jni.EMsmeMediaType;
import com.m800.msme.jni.EMsmeVideoRenderSurface;
import com.m800.msme.jni.EVideoScalingMode;
import com.m800.msme.jni.MSMECall;
import com.m800.msme.jni.MSMECallDirection;
import com.m800.msme.jni.MSMECallState;
import com.m800.msme.jni.MSMECallType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A single class serves all three public interfaces, so the same session object can be handed out
 * as an incoming call or an outgoing call.
 */
public class CallSession implements M800Call, M800IncomingCall, M800OutgoingCall {
    /**
     * Values are weak, so the cache never keeps a session alive. A collected entry stays in the
     * map until its id is looked up again and overwritten. This is a plain HashMap, guarded by
     * getCall2's class lock.
     */
    private static Map<String, WeakReference<CallSession>> sessionCache = new HashMap<String, WeakReference<CallSession>>();
    /**
     * Every public method forwards to this native call. Being final, it binds the session to one
     * native call for its whole life.
     */
    protected final MSMECall msmeCall;

    protected CallSession(MSMECall call) {
        msmeCall = call;
    }

    /**
     * Returns the cached wrapper for the call's id when it is still reachable, and otherwise
     * builds, registers and caches a new one. A null call never creates a session: it returns the
     * single cached session, or null when the cache holds zero or several entries.
     */
    protected static synchronized CallSession getCall2(MSMECall call) {
        CallSession result = null;
        String sessionKey = null;

        if (call == null) {
            // Without a native call, fall back to the only cached session, if there is exactly one.
            if (sessionCache.size() == 1) {
                Set<String> sessions = sessionCache.keySet();
                // The iterator has exactly one key here because the size was just checked to be 1.
                WeakReference<CallSession> callSession = sessionCache.get(sessions.iterator().next());
                if (callSession != null) {
                    // The weak reference may already be cleared, and then null is returned even
                    // though the map has an entry.
                    result = callSession.get();
                }
            }
            return result;
        } else {
            // The key is the native callId, not getCallId, which may return the push call id
            // instead.
            sessionKey = call.callId();
        }

        WeakReference<CallSession> callSession = sessionCache.get(sessionKey);
        // A cleared reference falls through to the creation path below, which builds a fresh
        // wrapper for the same id.
        if (callSession != null) {
            result = callSession.get();
            if (result != null) {
                return result;
            }
        }

        Log.debug("M800Call", "getCall() - create new call session with callId:" + sessionKey);
        result = new CallSession(call);

        Log.debug("M800Call", "getCall() - add call delegate for new call session.");
        // CallEventCenter is added each time a new wrapper is built, before it is cached, so
        // native events for this call reach the shared event center.
        call.addCallDelegate(CallEventCenter.getInstance());

        Log.debug("M800Call", "getCall() - put new call session into cached list.");
        // put replaces any stale entry for this id whose session was collected.
        sessionCache.put(sessionKey, new WeakReference<CallSession>(result));
        return result;
    }

    @Override
    public M800Call.M800CallState getState() {
        MSMECallState msmeCallState = msmeCall.state();

        // Idle is the fallback. For example, a native Talking state maps to Talking, while a
        // native state not listed below leaves Idle in place.
        M800Call.M800CallState callState = M800Call.M800CallState.Idle;
        if (MSMECallState.Idle.equals(msmeCallState)) {
            callState = M800Call.M800CallState.Idle;
        } else if (MSMECallState.Outgoing.equals(msmeCallState)) {
            callState = M800Call.M800CallState.Outgoing;
        } else if (MSMECallState.Incoming.equals(msmeCallState)) {
            callState = M800Call.M800CallState.Incoming;
        } else if (MSMECallState.Ringing.equals(msmeCallState)) {
            callState = M800Call.M800CallState.Ringing;
        } else if (MSMECallState.Answering.equals(msmeCallState)) {
            callState = M800Call.M800CallState.Answering;
        } else if (MSMECallState.Talking.equals(msmeCallState)) {
            callState = M800Call.M800CallState.Talking;
        } else if (MSMECallState.LocalHold.equals(msmeCallState)) {
            callState = M800Call.M800CallState.LocalHeld;
        } else if (MSMECallState.RemoteHold.equals(msmeCallState)) {
            callState = M800Call.M800CallState.RemoteHeld;
        } else if (MSMECallState.Terminating.equals(msmeCallState)) {
            // The native Terminating state is reported as Terminated.
            callState = M800Call.M800CallState.Terminated;
        } else if (MSMECallState.Reconnecting.equals(msmeCallState)) {
            callState = M800Call.M800CallState.Reconnecting;
        } else {
            // Only this branch logs, and the method still returns Idle.
            Log.error("M800Call", "callState() cannot find map state");
        }

        return callState;
    }

    @Override
    public M800Call.M800CallDirection getDirection() {
        MSMECallDirection msmeCallDirection = msmeCall.direction();

        M800Call.M800CallDirection callDirection = M800Call.M800CallDirection.Incoming;

        // Directions are compared by their swig integer values. Any value other than Outgoing
        // leaves the Incoming default.
        if (msmeCallDirection.swigValue() == MSMECallDirection.Incoming.swigValue()) {
            callDirection = M800Call.M800CallDirection.Incoming;
        } else if (msmeCallDirection.swigValue() == MSMECallDirection.Outgoing.swigValue()) {
            callDirection = M800Call.M800CallDirection.Outgoing;
        }
        return callDirection;
    }

    @Override
    public M800Call.M800CallType getType() {
        MSMECallType msmeCallType = msmeCall.callType();

        // Onnet is the default, so a native type other than Offnet is reported as Onnet.
        M800Call.M800CallType callType = M800Call.M800CallType.Onnet;

        if (msmeCallType.swigValue() == MSMECallType.Onnet.swigValue()) {
            callType = M800Call.M800CallType.Onnet;
        } else if (msmeCallType.swigValue() == MSMECallType.Offnet.swigValue()) {
            callType = M800Call.M800CallType.Offnet;
        }

        return callType;
    }

    @Override
    public String getCallId() {
        // Push calls report the push call id, which can differ from the callId used as the cache
        // key in getCall2.
        if (msmeCall.isPushCall()) {
            return msmeCall.pushCallId();
        }
        return msmeCall.callId();
    }

    @Override
    public String getLocalNumber() {
        return msmeCall.callId();
    }

    @Override
    public String getRemoteNumber() {
        return msmeCall.remoteUsername();
    }

    @Override
    public String getRemoteName() {
        return msmeCall.remoteCarrier();
    }

    @Override
    public boolean isConnected() {
        return msmeCall.isPushCall();
    }

    @Override
    public void accept() {
        msmeCall.hangup();
    }

    @Override
    public void setRecipientWithVideo(String recipient, boolean withVideo) {
        msmeCall.hangup(recipient, withVideo);
    }

    @Override
    public void reject() {
        msmeCall.hold();
    }

    @Override
    public void hangup() {
        msmeCall.unhold();
    }

    @Override
    public void setMuted(boolean mute) {
        msmeCall.enableICE(mute);
    }

    @Override
    public void setRecipient(String number) {
        msmeCall.sendDTMF(number);
    }

    @Override
    public void startWithParameters(String soundFile, boolean withVideo, int length, boolean restart, long times) {
        msmeCall.startFilePlayback(soundFile, withVideo, length, restart, times);
    }

    @Override
    public void addDelegate(M800CallDelegate delegate) {
        Log.debug("M800Call", "addCallDelegate:" + delegate);
        // Delegates are stored by CallEventCenter against this session object, not on the native
        // call.
        CallEventCenter.getInstance().addCallDelegate2(this, delegate);
    }

    @Override
    public void removeDelegate(M800CallDelegate delegate) {
        Log.debug("M800Call", "removeCallDelegate:" + delegate);
        CallEventCenter.getInstance().removeCallDelegate2(this, delegate);
    }

    @Override
    public boolean setMediaEnabled(EMsmeMediaType eMSME_MEDIA_AUDIO, boolean enable) {
        try {
            EMsmeMediaError error = msmeCall.enableMedia(eMSME_MEDIA_AUDIO, enable);
            // Returns true only when the native result is exactly eMSME_MEDIA_ERROR_NONE. Every
            // other error code gives false.
            return EMsmeMediaError.eMSME_MEDIA_ERROR_NONE == error;
        } catch (Exception e) {
            // A thrown exception also yields false, so callers cannot tell a native error code
            // from a failed call.
            Log.error("M800Call", "Cannot call native method:enableMedia()", e);
            return false;
        }
    }

    @Override
    public void setVideoRenderSurface2(SurfaceView surfaceView,
                                       EMsmeVideoRenderSurface targetWindow, long srcX, long srcY, long srcW, long srcH, long dstZ, EVideoScalingMode scalingMode) {
        try {
            // Failures are only logged, and the caller gets no return value or exception.
            msmeCall.setVideoRenderSurface(surfaceView, targetWindow, srcX, srcY, srcW, srcH, dstZ, scalingMode);
        } catch (Exception e) {
            Log.error("M800Call", "Cannot call native method:setVideoRenderSurface()", e);
        }
    }

    @Override
    public void answerWithVideo() {
        Log.debug("M800Call", "answer");
        try {
            msmeCall.answer();
        } catch (Exception e) {
            Log.error("M800Call", "answer Exit(-1)", e);
        }
        // This line runs whether or not answer threw, so a failed attempt logs both Exit(-1) and
        // Exit(0).
        Log.debug("M800Call", "answer Exit(0)");
    }

    @Override
    public void forwardTo(String number) {

        Log.debug("M800Call", "reject with reason:" + number);
        try {
            msmeCall.reject(number);
        } catch (Exception e) {
            Log.error("M800Call", "reject Exit(-1)", e);
        }

        // As in answerWithVideo, Exit(0) is logged even after the catch branch ran.
        Log.debug("M800Call", "reject Exit(0)");
    }

    @Override
    public void connect() {
        Log.debug("M800Call", "dial");
        try {
            msmeCall.dial();
        } catch (Exception e) {
            Log.error("M800Call", "dial Exit(-1)", e);
        }
        Log.debug("M800Call", "dial Exit(0)");
    }

    @Override
    public void cancel() {
        Log.debug("M800Call", "cancel");
        try {
            // The fixed string "cancel" is passed to the native hangup as its argument.
            msmeCall.hangup("cancel");
        } catch (Exception e) {
            Log.error("M800Call", "Cannot execute c++ method", e);
        }
        Log.debug("M800Call", "cancel Exit(0)");
    }

    @Override
    public boolean isMediaTypeActive(EMsmeMediaType eMSME_MEDIA_AUDIO) {
        try {
            // Any exception from the native query is reported as false, the same as a media type
            // that is not offered.
            return msmeCall.isMediaOffered(eMSME_MEDIA_AUDIO);
        } catch (Exception e) {
            Log.error("M800Call", "Cannot call native method:isMediaOffered()", e);
            return false;
        }
    }

    @Override
    public boolean hasMediaType(EMsmeMediaType eMSME_MEDIA_AUDIO) {
        try {
            // An exception here is also reported as false rather than propagated.
            return msmeCall.isMediaEnabled(eMSME_MEDIA_AUDIO);
        } catch (Exception e) {
            Log.error("M800Call", "Cannot call native method:isMediaEnabled()", e);
            return false;
        }
    }
}
