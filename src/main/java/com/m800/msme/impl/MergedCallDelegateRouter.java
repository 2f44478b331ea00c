/*
 * Routes merged-call events from the native layer to the Java delegates registered for each merged
 * call. One shared instance is added to each native merged call by MergedCallSession. Delegates
 * are stored per call, keyed first by the call's getStartTime value and then by the delegate's
 * hash code. When the native side fires an event, the router resolves the Java session, converts
 * the native enum to the API enum and calls every delegate registered for that call, logging and
 * skipping any that throw.
 */
package com.m800.msme.impl;

import com.m800.msme.api.Log;
import com.m800.msme.api.M800MergedCall;
import com.m800.msme.api.M800MergedCallDelegate;
import com.m800.msme.api.M800MergedCallDelegate.M800CallEvent;
import com.m800.msme.api.M800MergedCallDelegate.M800MergedCallEvent;
import com.m800.msme.jni.MSMECallRef;
import com.m800.msme.jni.MSMEMergedCallDelegate;
import com.m800.msme.jni.MSMEMergedCallEventType;
import com.m800.msme.jni.MSMEMergedCallRef;
import com.m800.msme.jni.MSMEMergedSingleCallEventType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MergedCallDelegateRouter extends MSMEMergedCallDelegate {
    private static final String LOG_TAG = "k";
    
    /** Merged Call ID/Delegate Map */
    private Map<Long, Map<String, M800MergedCallDelegate>> delegatesByCall = new ConcurrentHashMap<Long, Map<String, M800MergedCallDelegate>>();
    
    private static MergedCallDelegateRouter INSTANCE = new MergedCallDelegateRouter();

    public static MergedCallDelegateRouter getInstance() {
        return INSTANCE;
    }

    private MergedCallDelegateRouter() {
    }

    /**
     * Registers a delegate for one merged call; a null call or a null delegate is logged and
     * ignored. The outer map is keyed by getStartTime and the inner map by the delegate's hashCode
     * as a string, and both are ConcurrentHashMaps that can be iterated while entries are added.
     * The inner map is created on first use for a call. Registering the same delegate twice, or
     * any delegate whose hash code string is already a key, leaves the map unchanged and logs a
     * warning.
     */
    void addCallDelegate3(M800MergedCall mergedCall, M800MergedCallDelegate delegate) {
        Log.debug(LOG_TAG, "addCallDelegate:" + delegate);

        if (mergedCall == null) {
            Log.error(LOG_TAG, "Error: invalid parameter - call session is null.");
        } else if (delegate == null) {
            Log.error(LOG_TAG, "Error: cannot add null delegate.");
        } else {
            long startTime = mergedCall.getStartTime();
            Log.debug(LOG_TAG, "addCallDelegate for call:" + startTime);
            Map<String, M800MergedCallDelegate> delegates = delegatesByCall.get(startTime);
            if(delegates == null)
            {
                delegates = new ConcurrentHashMap<String, M800MergedCallDelegate>();
                delegatesByCall.put(startTime, delegates);
            }
            String key = String.valueOf(delegate.hashCode());
            if (delegates.containsKey(key)) {
                Log.warn(LOG_TAG, "Warning: already had this delegate:" + delegate);
            } else {
                delegates.put(key, delegate);
                Log.debug(LOG_TAG, "addCallDelegate()-Exit");
            }
        }
    }
    
    /**
     * Never returns null. A null call, or a call with no registrations, yields a fresh empty
     * HashMap, so callers can loop over the result without checks and nothing is notified.
     */
    private Map<String, M800MergedCallDelegate> getCallDelegates(M800MergedCall call)
    {
        Map<String, M800MergedCallDelegate> delegates = null;
        if (call != null) {
            long startTime = call.getStartTime();
            delegates = delegatesByCall.get(startTime);
        } else {
            Log.error(LOG_TAG, "Error: invalid parameter - call is null.");
        }
        if(delegates == null)
        {
            delegates = new HashMap<String, M800MergedCallDelegate>();
        }
        return delegates;
    }

    @Override
    public String uniqueKey() {
        return this.toString();
    }

    @Override
    public void onMergedCallEvent(MSMEMergedCallRef mergeCallRef,
            MSMEMergedCallEventType event, long timestamp) {
        Log.debug(LOG_TAG, "onMergedCallEvent");
        // lock() yields a native call that may be null. In that case getCall3 falls back to the
        // only cached session, or returns null, and getCallDelegates then logs an error and no
        // delegate runs.
        MergedCallSession mergedCall = MergedCallSession.getCall3(mergeCallRef.lock());
        M800MergedCallEvent callEvent = toMergedCallEvent(event);

        /** Notify all delegates */
        Map<String, M800MergedCallDelegate> delegates = getCallDelegates(mergedCall);
        for (M800MergedCallDelegate delegate : delegates.values()) {
            if (delegate != null) {
                // Each delegate runs in its own try block, so one failing delegate does not stop
                // the rest; failures are logged only at debug level.
                try {
                    delegate.onMergedCallEvent(mergedCall, callEvent, timestamp);
                } catch (Exception e) {
                    Log.debug(LOG_TAG, "Executing delegate failed:", e);
                }
            }
        }
    }

    @Override
    public void onCallEvent(MSMEMergedCallRef mergeCallRef,
            MSMEMergedSingleCallEventType event, MSMECallRef callRef,
            long timestamp) {
        
        Log.debug(LOG_TAG, "onCallEvent");

        // Both the merged call and the member call are resolved to Java session objects before
        // dispatch, but delegates are looked up by the merged call only.
        MergedCallSession mergedCall = MergedCallSession.getCall3(mergeCallRef.lock());
        M800CallEvent callEvent = toCallEvent(event);
        CallSession call = CallSession.getCall2(callRef.lock());
        
        Map<String, M800MergedCallDelegate> delegates = getCallDelegates(mergedCall);
        for (M800MergedCallDelegate delegate : delegates.values()) {
            if (delegate != null) {
                try {
                    delegate.onCallEvent(mergedCall, callEvent, call, timestamp);
                } catch (Exception e) {
                    Log.debug(LOG_TAG, "Executing delegate failed:", e);
                }
            }
        }
    }
    
    
    /**
     * Maps the native event by equality checks. A null or any unlisted value yields
     * M800MergedCallEventUndefined together with an error log.
     */
    private M800MergedCallEvent toMergedCallEvent(MSMEMergedCallEventType jniEvent)
    {
        M800MergedCallEvent event = M800MergedCallEvent.M800MergedCallEventUndefined;
        
        if(MSMEMergedCallEventType.Started.equals(jniEvent))
        {
            event = M800MergedCallEvent.M800MergedCallEventStarted;
        }
        else if(MSMEMergedCallEventType.SwapIn.equals(jniEvent))
        {
            event = M800MergedCallEvent.M800MergedCallEventSwapIn;
        }
        else if(MSMEMergedCallEventType.SwapOut.equals(jniEvent))
        {
            event = M800MergedCallEvent.M800MergedCallEventSwapOut;
        }
        else if(MSMEMergedCallEventType.Ended.equals(jniEvent))
        {
            event = M800MergedCallEvent.M800MergedCallEventEnded;
        }
        else
        {
            Log.error(LOG_TAG, "getM800MergedCallEvent() cannot find map state");
        }
        
        return event;
    }
    
    /**
     * Uses the same scheme for member-call events: Added, Exited, Hold and Unhold map across, and
     * anything else, including null, becomes M800CallEventUndefined.
     */
    private M800CallEvent toCallEvent(MSMEMergedSingleCallEventType jniEvent)
    {
        M800CallEvent event = M800CallEvent.M800CallEventUndefined;
        
        if(MSMEMergedSingleCallEventType.Added.equals(jniEvent))
        {
            event = M800CallEvent.M800CallEventAdded;
        }
        else if(MSMEMergedSingleCallEventType.Exited.equals(jniEvent))
        {
            event = M800CallEvent.M800CallEventExited;
        }
        else if(MSMEMergedSingleCallEventType.Hold.equals(jniEvent))
        {
            event = M800CallEvent.M800CallEventHold;
        }
        else if(MSMEMergedSingleCallEventType.Unhold.equals(jniEvent))
        {
            event = M800CallEvent.M800CallEventUnhold;
        }
        else
        {
            Log.error(LOG_TAG, "getM800MergedSingleCallEvent() cannot find map state");
        }
        
        return event;
    }

    @Override
    public boolean isNeedToRemove() {
        return false;
    }

}
