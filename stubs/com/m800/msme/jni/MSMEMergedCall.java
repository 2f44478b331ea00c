// Stand-in for MSMEMergedCall, a conference of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls of one client joined into a conference. Its id is its start time in seconds (the app
 * narrows it to an int when it swaps to the conference). Idle while empty,
 * Merged once a call is added; hold and unhold hold and resume every member together; hangup
 * ends every member.
 */
public class MSMEMergedCall {
    private final MSMEClient client;
    private final MSMEMergedCallRef ref = new MSMEMergedCallRef(this);
    private final List<MSMEMergedCallDelegate> delegates = new CopyOnWriteArrayList<MSMEMergedCallDelegate>();
    private final List<String> members = new ArrayList<String>();
    private final long id = System.currentTimeMillis() / 1000;
    private MSMEMergedCallState state = MSMEMergedCallState.Idle;

    MSMEMergedCall(MSMEClient client) {
        this.client = client;
    }

    public long id() {
        return id;
    }

    public synchronized MSMEMergedCallState state() {
        return state;
    }

    public synchronized String[] getCalls() {
        return members.toArray(new String[0]);
    }

    synchronized List<String> memberIds() {
        return new ArrayList<String>(members);
    }

    public synchronized boolean isOnHold() {
        return state == MSMEMergedCallState.Merged_onhold;
    }

    public void addDelegate(MSMEMergedCallDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    /**
     * Adds a live call of the client; false when there is none with this id.
     */
    public boolean add(String callId) {
        MSMECall call = client.findCall(callId);
        boolean started;
        synchronized (this) {
            if (call == null || state == MSMEMergedCallState.Terminating) {
                return false;
            }
            if (members.contains(callId)) {
                return true;
            }
            members.add(callId);
            started = state == MSMEMergedCallState.Idle;
            if (started) {
                state = MSMEMergedCallState.Merged;
            }
        }
        if (started) {
            notifyMerged(MSMEMergedCallEventType.Started);
        }
        notifyCall(MSMEMergedSingleCallEventType.Added, call);
        return true;
    }

    /**
     * Takes a call out of the conference; false when it is not part of it.
     */
    public boolean remove(String callId) {
        synchronized (this) {
            if (!members.remove(callId)) {
                return false;
            }
        }
        notifyCall(MSMEMergedSingleCallEventType.Removed, client.findCall(callId));
        return true;
    }

    public void hold() {
        for (MSMECall call : memberCalls()) {
            call.hold();
            notifyCall(MSMEMergedSingleCallEventType.Hold, call);
        }
        synchronized (this) {
            state = MSMEMergedCallState.Merged_onhold;
        }
        notifyMerged(MSMEMergedCallEventType.SwapOut);
    }

    public void unhold() {
        for (MSMECall call : memberCalls()) {
            call.unhold();
            notifyCall(MSMEMergedSingleCallEventType.Unhold, call);
        }
        synchronized (this) {
            state = MSMEMergedCallState.Merged;
        }
        notifyMerged(MSMEMergedCallEventType.SwapIn);
    }

    public void hangup() {
        List<MSMECall> calls = memberCalls();
        synchronized (this) {
            state = MSMEMergedCallState.Terminating;
        }
        for (MSMECall call : calls) {
            call.hangup();
            notifyCall(MSMEMergedSingleCallEventType.Exited, call);
        }
        notifyMerged(MSMEMergedCallEventType.Ended);
    }

    private List<MSMECall> memberCalls() {
        List<MSMECall> calls = new ArrayList<MSMECall>();
        for (String callId : memberIds()) {
            MSMECall call = client.findCall(callId);
            if (call != null) {
                calls.add(call);
            }
        }
        return calls;
    }

    private void notifyMerged(final MSMEMergedCallEventType event) {
        final long timestamp = System.currentTimeMillis();
        MSMEClient.post(new Runnable() {
            @Override
            public void run() {
                for (MSMEMergedCallDelegate delegate : delegates) {
                    delegate.onMergedCallEvent(ref, event, timestamp);
                }
            }
        });
    }

    private void notifyCall(final MSMEMergedSingleCallEventType event, MSMECall call) {
        if (call == null) {
            return;
        }
        final MSMECallRef callRef = call.ref();
        final long timestamp = System.currentTimeMillis();
        MSMEClient.post(new Runnable() {
            @Override
            public void run() {
                for (MSMEMergedCallDelegate delegate : delegates) {
                    delegate.onCallEvent(ref, event, callRef, timestamp);
                }
            }
        });
    }
}
