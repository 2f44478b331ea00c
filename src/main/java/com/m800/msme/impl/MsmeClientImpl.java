/*
 * Java front end to the native client, kept as one process-wide instance in a static cache.
 * Creating it registers ClientEventCenter as the native client's delegate. Most methods check for
 * a missing native client, logging and returning a neutral value, before forwarding to one native
 * call. Calls it starts or receives from push payloads are wrapped through CallSession.getCall2,
 * and the merged call through MergedCallSession.getCall3.
 */
package com.m800.msme.impl;

import android.content.Context;
import android.os.Bundle;

import com.m800.msme.api.Log;
import com.m800.msme.api.M800CallNotification;
import com.m800.msme.api.M800Client;
import com.m800.msme.api.M800ClientConfiguration;
import com.m800.msme.api.M800ClientDelegate;
import com.m800.msme.api.M800IncomingCall;
import com.m800.msme.api.M800MergedCall;
import com.m800.msme.api.M800OutgoingCall;
import com.m800.msme.jni.EMSMEVideoCallProfile;
import com.m800.msme.jni.MSMECall;
import com.m800.msme.jni.MSMEClient;
import com.m800.msme.jni.MSMEClientConfiguration;
import com.m800.msme.jni.MSMEClientState;
import com.m800.msme.jni.MSMEMergedCall;
import com.m800.msme.jni.MSMEVideoCameraSelection;
import com.m800.msme.jni.StringMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Mirror MSMEClient
 */
public class MsmeClientImpl implements M800Client {
	private final MSMEClient jniClient;

	/**
	 * Holds at most one entry, under the fixed key used by getSingleton.
	 */
	private static Map<String, MsmeClientImpl> instanceCache = new HashMap<String, MsmeClientImpl>();
	private Context context;

	private void setContext(Context context) {
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

    /**
     * A new native client is requested on every call, but only the first one reaches the cached
     * instance. Later calls get the existing instance and only replace its context.
     */
    protected static MsmeClientImpl createWithContext(Context context) {
        MsmeClientImpl singleton = getSingleton(MSMEClient.createClient());
        singleton.setContext(context);
        return singleton;
    }

    protected static MsmeClientImpl create() {
        return getSingleton(MSMEClient.createClient());
    }

	/**
	 * Returns the cached instance if there is one, ignoring the client argument. On first use it
	 * wraps the client and adds ClientEventCenter as its delegate before caching, so client events
	 * are routed from the start.
	 */
	protected static MsmeClientImpl getSingleton(MSMEClient client) {
		MsmeClientImpl instance = instanceCache.get("MSMEClient-Singleton");
		if (instance == null) {

			instance = new MsmeClientImpl(client);

			// attach client delegate to client
			client.addClientDelegate(ClientEventCenter.getInstance());

			instanceCache.put("MSMEClient-Singleton", instance);
		}
		return instance;
	}

	/**
	 * @param jniClient {@code MSMEClient} from c++ layer
	 */
	public MsmeClientImpl(MSMEClient jniClient) {
		// A null native client is tolerated. The client-feature hook is then skipped, and the
		// getClientId call in the log line reports an error and returns an empty string.
		this.jniClient = jniClient;
		Log.debug("M800Client", "Create client with c++ object:" + this.jniClient);
		Log.debug("M800Client", "Using media engine:" + this.getClientId());
		if (this.jniClient != null) {
			this.jniClient.setClientFeature(M800ClientFeature.getInstance());
		}
	}

	@Override
	public M800Client.M800ClientState getState2() {
		if (jniClient == null) {
			Log.error("M800Client", "getState()-Exit(), NO JNI CLIENT");
			return M800Client.M800ClientState.Stopped;
		}

		MSMEClientState jniClientState = jniClient.clientState();
		M800Client.M800ClientState clientState = M800Client.M800ClientState.Stopped;
		// States are compared by their SWIG integer values. Finialized and any unmatched value
		// both yield Stopped, the latter with an error log; a missing native client also reports
		// Stopped.
		int jniClientStateValue = jniClientState.swigValue();

		if(jniClientStateValue == MSMEClientState.Finialized.swigValue())
		{
			clientState = M800Client.M800ClientState.Stopped;
		}
		else if(jniClientStateValue == MSMEClientState.Initializing.swigValue())
		{
			clientState = M800Client.M800ClientState.Initializing;
		}
		else if(jniClientStateValue == MSMEClientState.Initialized.swigValue())
		{
			clientState = M800Client.M800ClientState.Initialized;
		}
		else if(jniClientStateValue == MSMEClientState.Configurating.swigValue())
		{
			clientState = M800Client.M800ClientState.Configurating;
		}
		else if(jniClientStateValue == MSMEClientState.Ready.swigValue())
		{
			clientState = M800Client.M800ClientState.Ready;
		}
		else if(jniClientStateValue == MSMEClientState.Registered.swigValue())
		{
			clientState = M800Client.M800ClientState.Registered;
		}
		else
		{
			Log.error("M800Client", "NOT APPLICABLE");
		}

		return clientState;
	}

	@Override
	public void configure(M800ClientConfiguration configuration) {
		if (jniClient == null) {
			Log.error("M800Client", "start()-Exit(), NO JNI CLIENT");
			return;
		}

		// The configuration must be a ClientConfigurationImpl, since any other implementation
		// throws ClassCastException here. Its native configuration is passed to the native start
		// call.
		MSMEClientConfiguration nativeConfiguration = ((ClientConfigurationImpl) configuration)
				.getConfiguration();

		jniClient.start(nativeConfiguration);
	}

	@Override
	public void setAutoRegister(boolean reconnect) {
		if (jniClient == null) {
			Log.error("M800Client", "stop()-Exit(), NO JNI CLIENT");
			return;
		}
		// Forwards the flag as the argument of the native stop call.
		jniClient.stop(reconnect);
	}

	@Override
	public void setDelegate(M800ClientDelegate delegate) {
		Log.debug("M800Client", "addClientDelegate:" + delegate);
		ClientEventCenter.getInstance().addClientDelegate2(delegate);
	}

	@Override
	public M800OutgoingCall startCall(String sipUsername, String sipAddress,
			String phoneNumber, Map<String, String> callProperties,
			String buddyId) {

		// Properties are copied into the native map before the client check, and a null map sends
		// an empty StringMap. Each key and value is also logged at debug level.
		StringMap nativeCallProperties = new StringMap();

		if(callProperties != null) {
			Set<String> keys = callProperties.keySet();
			for (String key : keys) {
				nativeCallProperties.set(key, callProperties.get(key));
				Log.debug("M800Client", "CreateCall key:" + key + " value:" + callProperties.get(key));
			}
		}

		if (jniClient == null) {
			Log.error("M800Client", "createCall()-Exit(), NO JNI CLIENT");
			return null;
		}

		// A null native call, like a missing client, makes this method return null.
		MSMECall call = jniClient.createCall(
				sipUsername, sipAddress, phoneNumber, nativeCallProperties,
				buddyId);

		if(call != null) {
			return CallSession.getCall2(call);
		} else {
			return null;
		}
	}

	@Override
	public M800IncomingCall handleIncomingCall(Bundle pushInfo) {

		Log.debug("M800Client",
				"catchRemoteNotification()");

		if (pushInfo == null) {
			Log.error(
					"M800Client",
					"catchRemoteNotification()-Exit(-1) push info is null.");
			return null;
		}

		if (jniClient == null) {
			Log.error("M800Client",
					"catchRemoteNotification()-Exit(-2), NO JNI CLIENT");
			return null;
		}

		// Only payloads recognised as incoming-call or missed-call notifications go on; anything
		// else returns null.
		if (!(M800CallNotification.isMissedCallNotification(pushInfo)) &&
			!(M800CallNotification.isIncomingCallNotification(pushInfo)))
		{
			Log.error("M800Client", "catchRemoteNotification()-Exit(-3), Neither incoming call nor missed call notification");
			return null;
		}

		Log.debug("M800Client",
				"catchRemoteNotification()-pushInfo:" + pushInfo);

		// After the whole bundle is copied, the type value is also stored under the key t. When
		// the bundle has a caller entry, caller and callId are stored under f and c.
		StringMap jniPushInfo = M800Utils.toStringMap(pushInfo);
		jniPushInfo.set("t", pushInfo.getString("type"));
		if(pushInfo.containsKey("caller")) {
			jniPushInfo.set("f", pushInfo.getString("caller"));
			jniPushInfo.set("c", pushInfo.getString("callId"));
		}

		try {
            // Any exception, including a ClassCastException from the cast below, is logged and the
            // method returns null. A null native result also returns null.
            MSMECall nativeCall = jniClient.catchRemoteNotification(jniPushInfo);
            if (nativeCall != null) {
                CallSession call = CallSession.getCall2(nativeCall);
                Log.debug("M800Client", "catchRemoteNotification()-Exit(0)");
                return (M800IncomingCall) call;
            }

        }
        catch(Exception e)
		{
			Log.error("M800Client", "CatchRemoteNotification() throw a exception:", e);
		}

        return null;
	}

	@Override
	public void processPush(Bundle pushInfo) {

		Log.debug("M800Client",
				"rejectCallSinceBusyWithRemoteNotification()");

		if (pushInfo == null) {
			Log.error(
					"M800Client",
					"rejectCallSinceBusyWithRemoteNotification()-Exit() push info is null.");
			return;
		}

		if (jniClient == null) {
			Log.error("M800Client",
					"rejectCallSinceBusyWithRemoteNotification()-Exit(), NO JNI CLIENT");
			return;
		}

		Log.debug("M800Client",
				"rejectCallSinceBusyWithRemoteNotification()-pushInfo:" + pushInfo);

		// Builds the same native map as handleIncomingCall, but skips the notification-type check
		// before passing it to the native busy-reject call.
		StringMap jniPushInfo = M800Utils.toStringMap(pushInfo);
		jniPushInfo.set("t", pushInfo.getString("type"));
		if (pushInfo.containsKey("caller")) {
			jniPushInfo.set("f", pushInfo.getString("caller"));
			jniPushInfo.set("c", pushInfo.getString("callId"));
		}

		try {
			jniClient.rejectCallSinceBusyWithRemoteNotification(jniPushInfo);
		} catch (Exception e) {
			Log.error(
					"M800Client",
					"rejectCallSinceBusyWithRemoteNotification() throw a exception:",
					e);
		}
	}

	@Override
	public String getClientId() {
		if (jniClient == null) {
			Log.error("M800Client", "getMediaEngineName()-Exit(), NO JNI CLIENT");
			return "";
		}
		return jniClient.getMediaEngineName();
	}

	@Override
	public void stop2() {
		if (jniClient == null) {
			Log.error("M800Client", "notifyNetworkChange()-Exit(), NO JNI CLIENT");
			return;
		}
		// Forwards a network-change notification to the native client; nothing is stopped here.
		jniClient.notifyNetworkChange();
	}

	@Override
	public void setCameraSelection(MSMEVideoCameraSelection selection) {
		if (jniClient == null) {
			Log.error("M800Client", "selectVideoCamera()-Exit(), NO JNI CLIENT");
			return;
		}
		jniClient.selectVideoCamera(selection);
	}

	@Override
	public void setVideoCallProfile2(EMSMEVideoCallProfile profile) {
		if (jniClient == null) {
			Log.error("M800Client", "setVideoCallProfile()-Exit(), NO JNI CLIENT");
			return;
		}
		jniClient.setVideoCallProfile(profile);
	}

	@Override
	public M800MergedCall getMergedCall2() {
		if (jniClient == null) {
			Log.error("M800Client", "getMergedCall()-Exit(), NO JNI CLIENT");
			return null;
		}
		// A null native merged call is still handed to getCall3, which then returns the sole
		// cached session if exactly one exists, or null otherwise.
		MSMEMergedCall merged = jniClient.getMergedCall();
		return MergedCallSession.getCall3(merged);
	}

	@Override
	public boolean isValidRecipient(String number) {
		if (jniClient == null) {
			Log.error("M800Client", "swapToThisCallSession()-Exit(), NO JNI CLIENT");
			return false;
		}
		// Passes the number to the string overload of the native SwapToThisCall and returns its
		// result. isCallActive below does the same with the long value.
		return jniClient.SwapToThisCall(number);
	}

	@Override
	public boolean isCallActive(long time) {
		if (jniClient == null) {
			Log.error("M800Client", "swapToThisMergedCall()-Exit(), NO JNI CLIENT");
			return false;
		}
		return jniClient.SwapToThisCall(time);
	}
}
