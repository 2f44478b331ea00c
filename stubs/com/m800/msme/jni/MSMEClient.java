// Stand-in for MSMEClient, the client of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain Java engine with no network below it: it registers once it has an account (again after
 * a stop that asks for it, as on a network change), keeps the calls it creates, walks them
 * through their states and reports every change to its delegates on the main looper, after the
 * call that caused it has returned (as the native engine reports from its own thread). The far
 * end of a call is played by MSMECall.peerAnswer and peerHangup.
 */
public class MSMEClient {
    static final String ENGINE_NAME = "MSME stand-in engine";
    private static final Handler events = new Handler(Looper.getMainLooper());

    private final List<MSMEClientDelegate> delegates = new CopyOnWriteArrayList<MSMEClientDelegate>();
    private final Map<String, MSMECall> calls = new LinkedHashMap<String, MSMECall>();
    private final Set<String> rejectedPushCallIds = new HashSet<String>();
    private final MSMEClientRef ref = new MSMEClientRef(this);
    private MSMEClientState state = MSMEClientState.Initialized;
    private MSMEClientConfiguration configuration;
    private MSMEClientFeature clientFeature;
    private static MSMEAndroidAudioDirector audioDirector;
    private MSMEVideoCameraSelection cameraSelection = MSMEVideoCameraSelection.eMSME_VC_UNSPECIFIED;
    private EMSMEVideoCallProfile videoCallProfile;
    private MSMEMergedCall mergedCall;
    private int networkChanges;

    public static MSMEClient createClient() {
        return new MSMEClient();
    }

    static void post(Runnable event) {
        events.post(event);
    }

    public void addClientDelegate(MSMEClientDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void setClientFeature(MSMEClientFeature feature) {
        this.clientFeature = feature;
    }

    /**
     * The app's audio side, shared by every client of the process.
     */
    public static synchronized void setAudioDirector(MSMEAndroidAudioDirector director) {
        audioDirector = director;
    }

    static synchronized MSMEAndroidAudioDirector audioDirector() {
        return audioDirector;
    }

    public synchronized MSMEClientState clientState() {
        return state;
    }

    public String getMediaEngineName() {
        return ENGINE_NAME;
    }

    /**
     * Takes the configuration and registers its account: Ready, then Registered. Without a
     * username and password the engine reports MSMEEngineFailToRegister and stays Initialized.
     */
    public synchronized void start(MSMEClientConfiguration configuration) {
        this.configuration = configuration;
        state = MSMEClientState.Configurating;
        final boolean hasAccount = configuration != null && !isEmpty(configuration.username())
                && !isEmpty(configuration.password());
        post(new Runnable() {
            @Override
            public void run() {
                if (!hasAccount) {
                    setState(MSMEClientState.Initialized);
                    for (MSMEClientDelegate delegate : delegates) {
                        delegate.onClientNotReady(ref, MSMEStatusCode.MSMEEngineFailToRegister.swigValue(), new StringMap());
                    }
                    return;
                }
                setState(MSMEClientState.Ready);
                for (MSMEClientDelegate delegate : delegates) {
                    delegate.onClientReady(ref, new StringMap());
                }
                setState(MSMEClientState.Registered);
                StringMap params = new StringMap();
                params.set("username", MSMEClient.this.configuration.username());
                for (MSMEClientDelegate delegate : delegates) {
                    delegate.onClientRegistered(ref, params);
                }
            }
        });
    }

    /**
     * Unregisters: live calls end with MSMECallEndedCauseEngineNotRegistered and the client goes
     * back to Initialized; asked to register again (the app's auto-register), it then registers
     * its account again as start does, else it stays Initialized until the next start.
     */
    public void stop(boolean registerAgain) {
        for (MSMECall call : liveCalls()) {
            call.terminate(MSMEStatusCode.MSMECallEndedCauseEngineNotRegistered, "Client stopped");
        }
        setState(MSMEClientState.Initialized);
        post(new Runnable() {
            @Override
            public void run() {
                for (MSMEClientDelegate delegate : delegates) {
                    delegate.onClientNotReady(ref, MSMEStatusCode.MSMEEngineNotReady.swigValue(), new StringMap());
                }
            }
        });
        if (registerAgain && configuration != null) {
            start(configuration);
        }
    }

    private synchronized void setState(MSMEClientState state) {
        this.state = state;
    }

    public synchronized boolean isRegistered() {
        return state == MSMEClientState.Registered;
    }

    /**
     * An outgoing call, Idle until dial. A call with no domain (the third argument) goes to a phone
     * number (Offnet). Returns null before the client has been started.
     */
    public MSMECall createCall(String username, String address, String domain, StringMap properties, String buddyId) {
        if (configuration == null || isEmpty(username)) {
            return null;
        }
        MSMECallType type = isEmpty(domain) ? MSMECallType.Offnet : MSMECallType.Onnet;
        MSMECall call = new MSMECall(this, MSMECallDirection.Outgoing, type, username, domain);
        addCall(call);
        return call;
    }

    /**
     * Handles a call push ("t" type, "c" call id, "f" caller, "m" media list). An incoming-call
     * push gives the Incoming call for that id (the same call when pushed twice); a missed-call
     * push ends the ringing call with that id as missed and gives null, as does a push for a call
     * already rejected as busy.
     */
    public MSMECall catchRemoteNotification(StringMap pushInfo) {
        String callId = pushInfo.get("c");
        if (isEmpty(callId)) {
            return null;
        }
        MSMECall existing = findPushCall(callId);
        if (isMissedCallType(pushInfo.get("t"))) {
            if (existing != null && existing.state() == MSMECallState.Incoming) {
                existing.terminate(MSMEStatusCode.MSMECallEndedCauseMissed, "Missed");
            }
            return null;
        }
        synchronized (this) {
            if (rejectedPushCallIds.contains(callId)) {
                return null;
            }
        }
        if (existing != null) {
            return existing;
        }
        String media = pushInfo.has_key("m") ? pushInfo.get("m") : pushInfo.get("media");
        MSMECall call = MSMECall.incoming(this, callId, pushInfo.get("f"), media);
        addCall(call);
        return call;
    }

    /**
     * Declines the pushed call as busy, so it is never offered afterwards.
     */
    public void rejectCallSinceBusyWithRemoteNotification(StringMap pushInfo) {
        String callId = pushInfo.get("c");
        if (isEmpty(callId)) {
            return;
        }
        synchronized (this) {
            rejectedPushCallIds.add(callId);
        }
        MSMECall existing = findPushCall(callId);
        if (existing != null && existing.state() == MSMECallState.Incoming) {
            existing.terminate(MSMEStatusCode.MSMECallEndedCauseBusy, "Busy");
        }
    }

    public synchronized void notifyNetworkChange() {
        networkChanges++;
    }

    public synchronized void selectVideoCamera(MSMEVideoCameraSelection selection) {
        this.cameraSelection = selection;
    }

    public synchronized void setVideoCallProfile(EMSMEVideoCallProfile profile) {
        this.videoCallProfile = profile;
    }

    /**
     * The conference of this client, created empty on first use and again after one has ended.
     */
    public synchronized MSMEMergedCall getMergedCall() {
        if (mergedCall == null || mergedCall.state() == MSMEMergedCallState.Terminating) {
            mergedCall = new MSMEMergedCall(this);
        }
        return mergedCall;
    }

    /**
     * Puts the call with this id in front: it is taken off hold and every other talking call is
     * held. False when there is no such live call.
     */
    public boolean SwapToThisCall(String callId) {
        MSMECall target = findCall(callId);
        if (target == null) {
            return false;
        }
        for (MSMECall call : liveCalls()) {
            if (call != target && call.state() == MSMECallState.Talking) {
                call.hold();
            }
        }
        if (target.state() == MSMECallState.LocalHold) {
            target.unhold();
        }
        return true;
    }

    /**
     * Puts the merged call with this id in front, holding the calls outside it.
     */
    public boolean SwapToThisCall(long mergedCallId) {
        MSMEMergedCall merged;
        synchronized (this) {
            merged = mergedCall;
        }
        if (merged == null || merged.id() != mergedCallId) {
            return false;
        }
        List<String> members = merged.memberIds();
        for (MSMECall call : liveCalls()) {
            if (!members.contains(call.callId()) && call.state() == MSMECallState.Talking) {
                call.hold();
            }
        }
        merged.unhold();
        return true;
    }

    synchronized MSMECall findCall(String callId) {
        return calls.get(callId);
    }

    private synchronized MSMECall findPushCall(String pushCallId) {
        for (MSMECall call : calls.values()) {
            if (call.isPushCall() && pushCallId.equals(call.pushCallId())) {
                return call;
            }
        }
        return null;
    }

    synchronized List<MSMECall> liveCalls() {
        return new ArrayList<MSMECall>(calls.values());
    }

    private synchronized void addCall(MSMECall call) {
        calls.put(call.callId(), call);
    }

    synchronized void removeCall(MSMECall call) {
        calls.remove(call.callId());
    }

    /**
     * True when another call may start talking: the configured call limit (1 unless set) is not
     * reached by the calls already answered or dialling.
     */
    synchronized boolean hasRoomFor(MSMECall call) {
        int busy = 0;
        for (MSMECall other : calls.values()) {
            if (other != call && other.isActive()) {
                busy++;
            }
        }
        return busy < (configuration == null ? 1L : configuration.maxCallSessions());
    }

    synchronized boolean videoSupported() {
        return configuration != null && configuration.supportVideoCall();
    }

    MSMEClientRef ref() {
        return ref;
    }

    /**
     * Missed-call push types, in their short and long forms.
     */
    private static boolean isMissedCallType(String type) {
        return "c.m.n.m.c".equals(type) || "com.elvavo.notification.missed.call".equals(type)
                || "c.m.n.m.s.c".equals(type) || "com.elvavo.notification.missed.social.call".equals(type);
    }

    static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
