/*
 * Receives call events from the native media engine through the MSMECallDelegate callbacks and
 * hands each one to the M800CallDelegate listeners registered for that call. Listeners live in a
 * two-level concurrent map: the outer key is the call id and the inner key is the delegate's
 * hashCode as a string. addCallDelegate2 and removeCallDelegate2 edit this map and getDelegates
 * reads it. Each callback turns its native reference into an M800Call through
 * CallSession.getCall2, looks up that call's listeners and invokes one delegate method on each,
 * logging any exception so the other listeners still run. callWillStartMedia configures audio with
 * true before notifying, and callTerminated configures it with false after. One eagerly built
 * instance is shared through getInstance.
 */
package com.m800.msme.impl;

import android.view.SurfaceView;

import com.m800.msme.api.Log;
import com.m800.msme.api.M800Audio;
import com.m800.msme.api.M800Call;
import com.m800.msme.api.M800CallDelegate;
import com.m800.msme.jni.EMsmeMediaRouteType;
import com.m800.msme.jni.EMsmeMediaType;
import com.m800.msme.jni.MSMECallDelegate;
import com.m800.msme.jni.MSMECallRef;
import com.m800.msme.jni.MSMEVideoCameraSelection;
import com.m800.msme.jni.StringMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatches native call events to the delegates registered for each call.
 */
public class CallEventCenter extends MSMECallDelegate {

    /**
     * Built when the class loads, so getInstance needs no locking and every caller gets this same
     * object; the private constructor prevents a second instance.
     */
    private static CallEventCenter instance = new CallEventCenter();

    /**
     * Tag passed to every Log call in this class, so all of its messages can be filtered together.
     */
    private static String logTag = "M800CallEventCenter";

    /**
     * Returns the shared dispatcher. The registration methods and the native callbacks all work on
     * its one callDelegates map, so listeners added through it receive the events delivered to it.
     */
    public static CallEventCenter getInstance() {
        return instance;
    }

    // call id -> (delegate hash code -> delegate)
    private Map<String, Map<String, M800CallDelegate>> callDelegates = new ConcurrentHashMap<String, Map<String, M800CallDelegate>>();

    /**
     * Private so that instance stays the only object; callers go through getInstance.
     */
    private CallEventCenter() {
    }

    /**
     * Registers a listener for one call; a null call or null delegate is logged and ignored.
     * Delegates are keyed by hashCode. Registering the same delegate twice, or a different
     * delegate whose hashCode happens to match, leaves the first entry in place and only logs a
     * warning.
     */
    public void addCallDelegate2(M800Call call, M800CallDelegate callDelegate) {
        Log.debug(logTag, "addCallDelegate:" + callDelegate);
        if (call == null) {
            Log.error(logTag, "Error: invalid parameter - call session is null.");
            return;
        }

        if (callDelegate == null) {
            Log.error(logTag, "Error: cannot add null delegate.");
            return;
        }

        // The call id is the outer key, and removeCallDelegate2 and getDelegates look up with the
        // same id, so a delegate is reached only by events whose call reports this id.
        String callRef = call.getCallId();
        Log.debug(logTag, "addCallDelegate for call:" + callRef);
        Map<String, M800CallDelegate> delegates = callDelegates.get(callRef);
        // The fast path reads without locking, and the lock is taken only when the call has no
        // inner map yet.
        if (delegates == null) {
            synchronized (callDelegates) {
                // Checked again under the lock because another thread may have created the inner
                // map after the first read. Without this check, a second put would replace that
                // map and drop any delegate the other thread had already stored in it.
                delegates = callDelegates.get(callRef);
                if (delegates == null) {
                    // A concurrent inner map lets the native callbacks iterate values while
                    // delegates are being added or removed, without a
                    // ConcurrentModificationException; iteration sees a weakly consistent view.
                    delegates = new ConcurrentHashMap<String, M800CallDelegate>();
                    callDelegates.put(callRef, delegates);
                }
            }
        }

        // Example: a delegate whose hashCode is 305419896 is stored under the key "305419896".
        // Removal recomputes the same string, so a delegate whose hashCode changes between add and
        // remove is not found.
        String hashcode = String.valueOf(callDelegate.hashCode());
        if (delegates.containsKey(hashcode)) {
            Log.warn(logTag, "Warning: already had this delegate:" + callDelegate);
            return;
        }
        delegates.put(hashcode, callDelegate);
        Log.debug(logTag, "addCallDelegate()-Exit");
    }

    /**
     * Unregisters a listener by recomputing its hashCode key, so it removes whichever entry holds
     * that key. Null arguments, or a call with no entry, end with a log message and no change. The
     * inner map stays in callDelegates even when it becomes empty.
     */
    public void removeCallDelegate2(M800Call call, M800CallDelegate callDelegate) {
        Log.debug(logTag, "removeCallDelegate:" + callDelegate);

        if (call == null) {
            Log.error(logTag, "Error: invalid parameter - call session is null.");
            return;
        }

        if (callDelegate == null) {
            Log.warn(logTag, "Warning: cannot remove null delegate");
            return;
        }
        String callRef = call.getCallId();
        Log.debug(logTag, "removeCallDelegate for call:" + callRef);
        Map<String, M800CallDelegate> delegates = callDelegates.get(callRef);

        if (delegates == null) {
            Log.debug(logTag, "Not contains this delegate.");
            return;
        }

        // Removing an absent key leaves the map unchanged, so removing the same delegate twice
        // does nothing more.
        delegates.remove(String.valueOf(callDelegate.hashCode()));
        Log.debug(logTag, "removeCallDelegate()-Exit");
    }

    // Returns an empty map when nothing is registered for the call, null when the call is null.
    private Map<String, M800CallDelegate> getDelegates(M800Call call) {
        // Null is returned only on the null-call branch; otherwise the result is never null.
        Map<String, M800CallDelegate> delegates = null;
        if (call == null) {
            Log.error(logTag, "Error: invalid parameter - call is null.");
        } else {
            String callRef = call.getCallId();
            delegates = callDelegates.get(callRef);
            if (delegates == null) {
                // A fresh empty map that is not stored, so events for a call with no listeners
                // reach nobody and add no entry to callDelegates.
                delegates = new HashMap<String, M800CallDelegate>();
            }

        }

        return delegates;
    }

    /**
     * Constant false: the answer does not depend on how many calls or delegates are registered.
     */
    @Override
    public boolean isNeedToRemove() {
        return false;
    }

    /**
     * Taken from toString of the single instance, so the same key comes back every time it is
     * asked.
     */
    @Override
    public String uniqueKey() {
        return toString();
    }

    /**
     * Every callback below follows the same steps: lock() the native reference, map it to an
     * M800Call with CallSession.getCall2, fetch that call's listeners, and call one delegate
     * method on each. Here statusCode is not forwarded, so listeners receive only the call.
     */
    @Override
    public void callHoldByLocal(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callHoldByLocal");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        // The loop walks a live view of the map, so a delegate added or removed during dispatch
        // may or may not be visited.
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            // Each delegate runs in its own try block, so an exception thrown by one listener is
            // logged and the remaining listeners still get the event.
            try {
                delegate.onCallStarted(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * Listeners run one after another on the thread that delivers the native callback, in the
     * inner map's iteration order, which is not registration order.
     */
    @Override
    public void callUnholdByLocal(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callUnholdByLocal");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallConnected(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * statusCode is accepted but not passed on, so listeners get no status value from this
     * callback.
     */
    @Override
    public void callHoldByRemote(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callHoldByRemote");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallHeld(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * Every listener receives the same M800Call reference that getCall2 returned for this event.
     */
    @Override
    public void callUnHoldByRemote(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callUnHoldByRemote");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallResumed(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * No audio configuration happens here; in this class, only callWillStartMedia and
     * callTerminated use M800Factory.createAudio.
     */
    @Override
    public void callMuted(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callMuted");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallMuted(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * A delegate removed by another thread while this loop runs may still receive this event if
     * the iterator had already reached it.
     */
    @Override
    public void callUnmuted(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callUnmuted");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallUnmuted(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }

    }

    /**
     * Nothing is returned to the native side, and exceptions thrown by listeners never propagate
     * back to it.
     */
    @Override
    public void callStartPlayingFilePlayback(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callStartPlayingFilePlayback");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallRinging(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * When the call has no registered listeners, getDelegates supplies an empty map and the loop
     * body never runs.
     */
    @Override
    public void callRestartPlayingFilePlayback(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callRestartPlayingFilePlayback");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallAnswering(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * The catch covers Exception only, so an Error thrown by a listener leaves the loop and skips
     * the delegates after it.
     */
    @Override
    public void callFailedToPlayFilePlayback(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callFailedToPlayFilePlayback");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallTerminated(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * The debug log names the native event rather than the delegate method, so log lines match the
     * engine's callback names.
     */
    @Override
    public void callBeginTalking(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callBeginTalking");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallIdle(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * Converts the native reason map to a Java map once, before the loop, so every listener
     * receives the same Map instance. Any change one listener makes to it is visible to the
     * listeners after it, if the map allows changes.
     */
    @Override
    public void callTerminated(MSMECallRef call, long statusCode, StringMap reasonMap) {
        Log.debug(logTag, "callTerminated with code:" + statusCode);

        M800Call callSession = CallSession.getCall2(call.lock());
        Log.debug(logTag, "callTerminated - setCommuicationMode to false for call " + callSession.getCallId());
        Map<String, String> map = M800Utils.toMap(reasonMap);
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                // statusCode is narrowed from long to int by dropping the high bits: 4294967297
                // becomes 1, and 2147483648 becomes -2147483648.
                delegate.onCallEnded(callSession, (int) statusCode, map);
            } catch (Exception e) {
                Log.error(logTag, "callTerminated", e);
            }
        }

        // Audio is reconfigured with false only after every listener has run, and only when
        // createAudio returns an object; the call id is passed along to configure.
        M800Audio audio = M800Factory.createAudio();
        if (audio != null) {
            audio.configure(false, false, callSession.getCallId());
        }
    }

    /**
     * The call resolved here is what getDelegates keys on through its call id, so listeners
     * registered under a different id for the same native call are not reached.
     */
    @Override
    public void callDial(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callDial");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallReconnecting(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * Unlike the other callbacks, this one logs statusCode, under the label media.
     */
    @Override
    public void callWillStartMedia(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callWillStartMedia, media = " + statusCode);
        M800Call callSession = CallSession.getCall2(call.lock());
        Log.debug(logTag, "callWillStartMedia - setCommuicationMode to true for call " + callSession.getCallId());
        // Audio is configured with true before any listener runs, so listeners react with the new
        // audio setup already applied.
        M800Factory.createAudio().configure(true, false, callSession.getCallId());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallIncoming(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    @Override
    public void callEstablishing(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callEstablishing");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallOutgoing(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    @Override
    public void callAnswering(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callAnswering");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallLocalHeld(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    @Override
    public void callAnswered(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callAnswered");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallRemoteHeld(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * Reason handling matches callTerminated: the map is converted once and shared by all
     * listeners, and statusCode is narrowed to int with the same truncation for values outside the
     * int range.
     */
    @Override
    public void callProgress(MSMECallRef call, long statusCode, StringMap reasonMap) {
        Log.debug(logTag, "callProgress");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, String> map = M800Utils.toMap(reasonMap);
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallFailed(callSession, (int) statusCode, map);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * Nothing in this class removes a call's entry from callDelegates, this callback included, so
     * the inner map persists after the call's events end until each delegate is removed.
     */
    @Override
    public void callWillDestroy(MSMECallRef call, long statusCode) {
        Log.debug(logTag, "callWillDestroy");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallTalking(callSession);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * jitter and packetLoss are passed through as longs with no conversion or range check; for
     * example, jitter 30 and packetLoss 2 reach each listener as 30 and 2.
     */
    @Override
    public void networkQualityReport(MSMECallRef call, long jitter, long packetLoss) {
        Log.debug(logTag, "networkQualityReport");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onNetworkStatsChanged(callSession, jitter, packetLoss);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * The route enum value is forwarded unchanged to each listener.
     */
    @Override
    public void callMediaRouteChanged(MSMECallRef call, EMsmeMediaRouteType route) {
        Log.debug(logTag, "callMediaRouteChanged");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onMediaRouteChanged(callSession, route);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * The third argument is false here whatever media type is offered.
     */
    @Override
    public void callNewMediaOffer(MSMECallRef call, EMsmeMediaType media) {
        Log.debug(logTag, "callNewMediaOffer");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onMediaEnabledChanged(callSession, media, false);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * The Object from native code is cast to SurfaceView inside the try. If it is some other type,
     * each listener's call fails with a ClassCastException that is caught and logged, and no
     * listener receives the view.
     */
    @Override
    public void callEvLocalSurfaceViewCreated(MSMECallRef call, Object surfaceViewObj) {
        Log.debug(logTag, "callEvLocalSurfaceViewCreated");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onLocalVideoViewReady(callSession, (SurfaceView) surfaceViewObj);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * Uses the same cast handling as the local view: the cast is repeated for each listener, and a
     * null object casts to a null SurfaceView without error.
     */
    @Override
    public void callEvRemoteSurfaceViewCreated(MSMECallRef call, Object surfaceViewObj) {
        Log.debug(logTag, "callEvRemoteSurfaceViewCreated");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onRemoteVideoViewReady(callSession, (SurfaceView) surfaceViewObj);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * The attempt count and the isPeer flag are forwarded unchanged; for example, a third attempt
     * by the peer reaches listeners as (call, 3, true).
     */
    @Override
    public void callReconnecting(MSMECallRef call, int attemptCount, boolean isPeer) {
        Log.debug(logTag, "callReconnecting - attempts: " + attemptCount + "isPeer: " + isPeer);
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallStatusChanged(callSession, attemptCount, isPeer);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }

    }

    /**
     * errorCode is already an int, so no narrowing happens here, unlike in callTerminated.
     */
    @Override
    public void callFailedToReconnect(MSMECallRef call, int errorCode) {
        Log.debug(logTag, "callFailedToReconnect");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCallError(callSession, errorCode);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * This and the media callbacks after it share one shape: the media type and the long code go
     * to the listener unchanged.
     */
    @Override
    public void callMediaRejected(MSMECallRef call, EMsmeMediaType type, long errcode) {
        Log.debug(logTag, "callMediaRejected");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onMediaStarted(callSession, type, errcode);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    @Override
    public void callMediaAccepted(MSMECallRef call, EMsmeMediaType type, long errcode) {
        Log.debug(logTag, "callMediaAccepted");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onMediaStopped(callSession, type, errcode);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    @Override
    public void callMediaRemoved(MSMECallRef call, EMsmeMediaType type, long errcode) {
        Log.debug(logTag, "callMediaRemoved");
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onMediaPaused(callSession, type, errcode);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * Logged at info level, like the two stream callbacks below, while most other events log at
     * debug.
     */
    @Override
    public void callMediaError(MSMECallRef call, EMsmeMediaType type, long errcode) {
        Log.info(logTag, "callMediaError: media = " + type + ", error = " + errcode);
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onMediaResumed(callSession, type, errcode);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * code stays a long on its way to listeners, so values above the int range arrive intact.
     */
    @Override
    public void callMediaStreamLost(MSMECallRef call, EMsmeMediaType type, long code) {
        Log.info(logTag, "callMediaStreamLost: media = " + type + ", code = " + code);
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onMediaMuted(callSession, type, code);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    @Override
    public void callMediaStreamResumed(MSMECallRef call, EMsmeMediaType type, long code) {
        Log.info(logTag, "callMediaStreamResumed: media = " + type + ", code = " + code);
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onMediaUnmuted(callSession, type, code);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }

    /**
     * The camera selection object from native code is handed to listeners as is, and the log line
     * uses its toString.
     */
    @Override
    public void callPeerCameraStatusChange(MSMECallRef call, MSMEVideoCameraSelection cameraSelection) {
        Log.info(logTag, "callPeerCameraStatusChange: camera status = " + cameraSelection);
        M800Call callSession = CallSession.getCall2(call.lock());
        Map<String, M800CallDelegate> delegates = getDelegates(callSession);
        for (M800CallDelegate delegate : delegates.values()) {
            if (delegate == null) {
                continue;
            }

            try {
                delegate.onCameraSelectionChanged(callSession, cameraSelection);
            } catch (Exception e) {
                Log.error(logTag, "Executing delegate failed:", e);
            }
        }
    }
}
