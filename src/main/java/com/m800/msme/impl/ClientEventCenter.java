/*
 * Receives client-level callbacks from native code as an MSMEClientDelegate and fans each one out
 * to the registered application delegates. One eagerly created instance exists, and delegates are
 * held weakly in a concurrent map keyed by their hash code. Each callback loops over the delegates
 * and skips any that were collected. For each live delegate it locks the native refs, wraps them
 * through MsmeClientImpl.getSingleton and CallSession.getCall2, and invokes a delegate method.
 * Exceptions from one delegate are logged so the loop continues to the rest.
 */
package com.m800.msme.impl;

import com.m800.msme.api.Log;
import com.m800.msme.api.M800ClientDelegate;
import com.m800.msme.jni.MSMECall;
import com.m800.msme.jni.MSMECallRef;
import com.m800.msme.jni.MSMEClient;
import com.m800.msme.jni.MSMEClientDelegate;
import com.m800.msme.jni.MSMEClientRef;
import com.m800.msme.jni.StringMap;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientEventCenter extends MSMEClientDelegate {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static ClientEventCenter instance = new ClientEventCenter();

    public static ClientEventCenter getInstance() {
        return instance;
    }

    /**
     * Values are weak, so registration never keeps a delegate alive. A cleared entry stays in the
     * map and is only skipped during dispatch. ConcurrentHashMap lets callbacks iterate while
     * delegates are added, without ConcurrentModificationException.
     */
    private Map<String, WeakReference<M800ClientDelegate>> delegates = new ConcurrentHashMap<String, WeakReference<M800ClientDelegate>>();

    /**
     * The private constructor makes the static instance the only way to reach this class.
     */
    private ClientEventCenter() {}

    /**
     * Registers a delegate unless it is null or its hash-code key is already present. The outcome
     * code (-1 null, 1 duplicate, 0 added) is only logged, never returned.
     */
    public void addClientDelegate2(M800ClientDelegate client) {
        Log.debug("M800ClientEventCenter", "addClientDeleate()");
        int result = 0;

        if (client == null) {
            result = -1;
            Log.error("M800ClientEventCenter", "Error: cannot add null delegate.");
        } else {
            // Identity is judged by hashCode alone. Two distinct delegates with equal hash codes
            // count as one, so the second is rejected as a duplicate. A key whose delegate was
            // collected also still blocks a new delegate with the same hash.
            String key = String.valueOf(client.hashCode());
            boolean existed = delegates.containsKey(key);
            if (existed) {
                result = 1;
                Log.warn("M800ClientEventCenter", "Warning: already had this delegate:" + client);
            }
            if (!existed) {
                result = 0;
                delegates.put(key, new WeakReference<M800ClientDelegate>(client));
            }
        }

        Log.debug("M800ClientEventCenter", "addClientDelegate()-Exit:" + result);
    }

    @Override
    public String uniqueKey() {
        return toString();
    }

    @Override
    public void onClientInitialized(MSMEClientRef client,
                                    StringMap error) {
        Log.debug("M800ClientEventCenter", "onClientInitialized");
        // Iterates a live view of the map, so a delegate added during dispatch may or may not be
        // seen in this pass.
        for (WeakReference<M800ClientDelegate> delegate : delegates.values()) {
            M800ClientDelegate handler = delegate.get();
            if (handler != null) {
                // The native client is locked and wrapped once per live delegate. With no live
                // delegates, no lock or wrapper lookup happens.
                MSMEClient nativeClient = client.lock();
                MsmeClientImpl real = MsmeClientImpl.getSingleton(nativeClient);
                try {
                    handler.onClientEvent(real, null);
                } catch (Exception e) {
                    Log.error("M800ClientEventCenter", "onClientInitialized() - Cannot execute on delegate:" + handler);
                }
            }
        }
    }

    @Override
    public void onClientReady(MSMEClientRef client,
                              StringMap params) {
        Log.debug("M800ClientEventCenter", "onClientReady");
        for (WeakReference<M800ClientDelegate> delegate : delegates.values()) {
            M800ClientDelegate handler = delegate.get();
            if (handler != null) {
                MSMEClient nativeClient = client.lock();
                MsmeClientImpl real = MsmeClientImpl.getSingleton(nativeClient);
                try {
                    handler.onRegistrationChanged(real, null);
                } catch (Exception e) {
                    Log.error("M800ClientEventCenter", "onClientReady() - Cannot execute on delegate:" + handler);
                }
            }
        }
    }

    @Override
    public void onClientNotReady(MSMEClientRef client,
                                 int error, StringMap params) {
        Log.debug("M800ClientEventCenter", "onClientNotReady");
        for (WeakReference<M800ClientDelegate> delegate : delegates.values()) {
            M800ClientDelegate handler = delegate.get();
            if (handler != null) {
                MSMEClient nativeClient = client.lock();
                MsmeClientImpl real = MsmeClientImpl.getSingleton(nativeClient);
                try {
                    handler.onClientError(real, error, null);
                } catch (Exception e) {
                    Log.error("M800ClientEventCenter", "onClientNotReady() - Cannot execute on delegate:" + handler);
                }
            }
        }
    }

    @Override
    public void onClientRegistered(MSMEClientRef client,
                                   StringMap params) {
        Log.debug("M800ClientEventCenter", "onClientRegistered");
        for (WeakReference<M800ClientDelegate> delegate : delegates.values()) {
            M800ClientDelegate handler = delegate.get();
            if (handler != null) {
                MSMEClient nativeClient = client.lock();
                MsmeClientImpl real = MsmeClientImpl.getSingleton(nativeClient);
                try {
                    handler.onPushReceived(real, null);
                } catch (Exception e) {
                    Log.error("M800ClientEventCenter", "onClientRegistered() - Cannot execute on delegate:" + handler);
                }
            }
        }
    }

    @Override
    public void onIncomingCall(MSMEClientRef client,
                               MSMECallRef call, StringMap callInfo) {
        Log.debug("M800ClientEventCenter", "onIncomingCall");
        for (WeakReference<M800ClientDelegate> delegate : delegates.values()) {
            M800ClientDelegate handler = delegate.get();
            if (handler != null) {
                MSMEClient nativeClient = client.lock();
                MSMECall nativeCall = call.lock();

                MsmeClientImpl msmeClient = MsmeClientImpl.getSingleton(nativeClient);
                // getCall2 runs only when a live delegate exists, so the CallSession wrapper and
                // its CallEventCenter registration are created lazily here. If lock yields null,
                // getCall2 returns the single cached session, or null.
                CallSession callSession = CallSession.getCall2(nativeCall);

                try {
                    handler.onIncomingCall(msmeClient, callSession, callInfo);
                } catch (Exception e) {
                    // The exception itself is not passed to the log, only the delegate, and
                    // dispatch moves on to the next delegate.
                    Log.error("M800ClientEventCenter", "onIncomingCall() - Cannot execute on delegate:" + handler);
                }
            }
        }
    }

    @Override
    public void onCallReconcile(MSMEClientRef client,
                                MSMECallRef call, MSMECallRef repCall,
                                boolean isRepCallTheIncoming, StringMap replaceParams) {
        Log.debug("M800ClientEventCenter", "onCallReconcile");
        for (WeakReference<M800ClientDelegate> delegate : delegates.values()) {
            M800ClientDelegate handler = delegate.get();
            if (handler != null) {
                MSMEClient nativeClient = client.lock();
                MSMECall nativeCall = call.lock();
                MSMECall nativeRepCall = repCall.lock();

                MsmeClientImpl msmeClient = MsmeClientImpl.getSingleton(nativeClient);
                // Both calls go through the same session cache, so each delegate receives the same
                // wrapper objects for a call while they stay reachable.
                CallSession callSession = CallSession.getCall2(nativeCall);
                CallSession repCallSession = CallSession.getCall2(nativeRepCall);

                try {
                    // The native ordering flag and parameters are passed through unchanged
                    // alongside the two wrapped sessions.
                    handler.onCallMerged(msmeClient, callSession, repCallSession, isRepCallTheIncoming, replaceParams);
                } catch (Exception e) {
                    Log.error("M800ClientEventCenter", "onCallReconcile() - Cannot execute on delegate:" + handler);
                }
            }
        }
    }

    @Override
    public boolean isNeedToRemove() {
        return false;
    }

}
