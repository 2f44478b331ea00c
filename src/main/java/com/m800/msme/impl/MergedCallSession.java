/*
 * Wraps one native merged call and caches the wrappers by native call id, so a native call maps to
 * one Java session while that session is still reachable. getCall3 creates the wrapper on a cache
 * miss and adds the shared MergedCallDelegateRouter to the native call, which is how native events
 * reach the delegates set through setDelegate. Native states and boolean results are translated
 * into the API enums.
 */
package com.m800.msme.impl;

import com.m800.msme.api.Log;
import com.m800.msme.api.M800MergedCall;
import com.m800.msme.api.M800MergedCallDelegate;
import com.m800.msme.jni.MSMEMergedCall;
import com.m800.msme.jni.MSMEMergedCallState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mirror MSMEMergedCall
 */
class MergedCallSession implements M800MergedCall {

	private final MSMEMergedCall nativeCall;

	private static final String LOG_TAG = "l";
	/**
	 * Values are weak references, so a session nobody holds can be garbage-collected. Its entry
	 * stays in the map and is replaced on the next lookup for that id.
	 */
	private static Map<Long, WeakReference<MergedCallSession>> callCache = new HashMap<Long, WeakReference<MergedCallSession>>();

	private MergedCallSession(MSMEMergedCall call) {
		this.nativeCall = call;
	}

	/**
	 * Synchronized on the class because callCache is a plain HashMap. A null native call resolves
	 * to the cached session only when exactly one entry exists. With zero or several entries, or a
	 * collected referent, it returns null.
	 */
	protected static synchronized MergedCallSession getCall3(MSMEMergedCall jniCall) {
		MergedCallSession mergedCall = null;

		if(jniCall == null)
		{
			if(callCache.size() == 1)
			{
				WeakReference<MergedCallSession> ref = callCache.values().iterator().next();
				if(ref != null)
				{
					mergedCall = ref.get();
				}
			}
			return mergedCall;
		}
		else
		{
			long callId = jniCall.id();
            WeakReference<MergedCallSession> ref = callCache.get(callId);
            if (ref != null) {
                mergedCall = ref.get();
                if (mergedCall != null) {
                    return mergedCall;
                }
            }
            
            // Reached when the id is new or its session was collected. A fresh wrapper is built
            // and the router is added to the native call again.
            Log.debug(LOG_TAG, "getCall() - create new call session with callId:" + callId);
            mergedCall = new MergedCallSession(jniCall);
            
            Log.debug(LOG_TAG, "getCall() - add call delegate for new call session.");
            jniCall.addDelegate(MergedCallDelegateRouter.getInstance());
            
            Log.debug(LOG_TAG, "getCall() - put new call session into cached list.");
            callCache.put(callId, new WeakReference<MergedCallSession>(mergedCall));
		}

		return mergedCall;		
	}

	/**
	 * Each native state maps to the same-named API state. An unmatched or null state logs an error
	 * and reports Unknown.
	 */
	@Override
	public M800MergedCallState getState() {
		MSMEMergedCallState jniState = nativeCall.state();

		M800MergedCallState state = M800MergedCallState.Unknown;

		if(MSMEMergedCallState.Unknown.equals(jniState))
		{
			state = M800MergedCallState.Unknown;
		}
		else if(MSMEMergedCallState.Idle.equals(jniState))
		{
			state = M800MergedCallState.Idle;
		}
		else if(MSMEMergedCallState.Merged.equals(jniState))
		{
			state = M800MergedCallState.Merged;
		}
		else if(MSMEMergedCallState.Merged_onhold.equals(jniState))
		{
			state = M800MergedCallState.Merged_onhold;
		}
		else if(MSMEMergedCallState.Terminating.equals(jniState))
		{
			state = M800MergedCallState.Terminating;
		}
		else
		{
			Log.error(LOG_TAG, "callState() cannot find map state");
		}

		return state;
	}

	/**
	 * Returns the native call id, which is also the key used by callCache and by the router's
	 * delegate map.
	 */
	@Override
	public long getStartTime() {
		return nativeCall.id();
	}

	@Override
	public List<String> getCallIds() {
		return M800Utils.toList(nativeCall.getCalls());
	}

	/**
	 * Puts the native call on hold only when it is not already held, and reports None. If it is
	 * already on hold, nothing is done and Unspecified is returned.
	 */
	@Override
	public M800MergedCallError merge() {
		if(!nativeCall.isOnHold())
		{
			nativeCall.hold();
			return M800MergedCallError.MSMEMergedCallErrorNone;
		}
		
		return M800MergedCallError.MSMEMergedCallErrorUnspecified;
	}

	/**
	 * Does the reverse of merge: it unholds only when the call is on hold, and otherwise returns
	 * Unspecified without acting.
	 */
	@Override
	public M800MergedCallError swap() {
		if(nativeCall.isOnHold())
		{
			nativeCall.unhold();
			return M800MergedCallError.MSMEMergedCallErrorNone;
		}
	
		return M800MergedCallError.MSMEMergedCallErrorUnspecified;
	}

	/**
	 * A false result from the native add becomes AddInexistCallSession; in the same way, a failed
	 * remove in removeCall becomes RemoveNotPartOfMergedCall.
	 */
	@Override
	public M800MergedCallError addCall(String callId) {
		return nativeCall.add(callId)?M800MergedCallError.MSMEMergedCallErrorNone:M800MergedCallError.MSMEMergedCallErrorAddInexistCallSession;
	}

	@Override
	public M800MergedCallError removeCall(String callId) {
		return nativeCall.remove(callId)?M800MergedCallError.MSMEMergedCallErrorNone:M800MergedCallError.MSMEMergedCallErrorRemoveNotPartOfMergedCall;
	}

	@Override
	public void end() {
		nativeCall.hangup();
	}

	@Override
	public void setDelegate(M800MergedCallDelegate delegate) {
		Log.debug(LOG_TAG, "addCallDelegate:" + delegate);

		MergedCallDelegateRouter.getInstance().addCallDelegate3(this, delegate);
	}
}
