/*
 * Holds process-wide static settings for the verification service: keys, caller identity, device
 * model, package name and request paths. initialize reads the service host and scheme from the
 * app's string resources, stores the keys, and then builds baseUrl and every path field. Until it
 * runs, those fields stay null or unformatted. Other classes in the package read the protected
 * fields directly, as HttpRequestTask does with applicationKey and secretKey.
 */
package com.m800.phoneverification.impl.connect;

import android.content.Context;
import android.os.Build;

public class ConnectConfig {
	private static boolean initialized = false;
	protected static String developerKey;
	protected static String applicationKey;
	protected static String secretKey;
	protected static String callerIdentity;

	protected static String deviceModel;
	/**
	 * Set once when the class loads, from the running platform's API level, so it needs no
	 * initialize call.
	 */
	protected static final String androidSdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);	
	protected static String packageName;

	protected static String baseUrl = "%s://%s";

	protected static final String verificationCore = "verification-core";
	protected static final String invokePath = "invoke";
	protected static final String notificationPath = "notify";
	protected static final String notification2Path = "notify2";
	protected static final String notificationOutPath = "notifyOut";
	protected static final String accessNumber = "access-number";
	protected static final String flowResult = "flow-result";
	protected static final String invokeRetry = "invoke";
	protected static final String confirmRetry = "confirm";
	protected static final String invokeAlt = "invoke";
	protected static final String confirmAlt = "confirm";


	protected static String invokeV1Path;
	protected static String resultV1Path;
	protected static String invoke;
	protected static String notifyPath;
	protected static String notify2Path;
	protected static String notifyOutPath;
	protected static String accessNumberPath;
	protected static String flowResultPath;
	protected static String invokeRetryPath;
	protected static String confirmPath;
	protected static String invokeAltPath;
	protected static String confirmAltPath;

	private static String serviceIp;
	private static String ivsScheme;

	public static boolean isInitialized() {
		return initialized;
	}

	public static void initialize(Context context, String appKey,
			String devKey, String secKey, String caller){
		initialized = true;
		// getIdentifier returns 0 when the app has no string resource with this name, and
		// getString then throws Resources.NotFoundException.
		int resId = context.getResources().getIdentifier("m800_sdk_service_ip", "string", getPackageName(context));
		serviceIp = context.getResources().getString(resId);
		resId = context.getResources().getIdentifier("m800_sdk_ivs_server_scheme", "string", getPackageName(context));
		ivsScheme = context.getResources().getString(resId);

		//mandatory parameter, basic configuration
		ConnectConfig.applicationKey = appKey;
		ConnectConfig.developerKey = devKey;
		ConnectConfig.secretKey = secKey;
		ConnectConfig.callerIdentity = caller;

		deviceModel = getDeviceModel();
		packageName = getPackageName(context);

		//prepare url and path
		baseUrl = String.format(baseUrl, ivsScheme, serviceIp);

		// Gives "/v1.0/verification-core/invoke"; the next line gives
		// "/v1.0/verification-core/result".
		invokeV1Path = String.format("/v1.0/%s/%s", verificationCore, invokePath);
		resultV1Path = String.format("/v1.0/%s/%s", verificationCore, "result");

		invoke = String.format("/%s", invokePath);
		notifyPath = String.format("/%s", notificationPath);
		notify2Path = String.format("/%s", notification2Path);
		notifyOutPath = String.format("/%s", notificationOutPath);
		accessNumberPath = String.format("/%s", accessNumber);
		flowResultPath = String.format("/%s", flowResult);
		// invoke, invokeRetryPath and invokeAltPath all become "/invoke"; confirmPath and
		// confirmAltPath both become "/confirm".
		invokeRetryPath = String.format("/%s", invokeRetry);
		confirmPath = String.format("/%s", confirmRetry);
		invokeAltPath = String.format("/%s", invokeAlt);
		confirmAltPath = String.format("/%s", confirmAlt);        
	}

	private static String getPackageName(Context context) {
		return context.getPackageName();
	}

	private static String getDeviceModel() {		
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		// Avoids repeating the maker: maker "Mk" with model "Mk One" gives "Mk One", and model
		// "One" also gives "Mk One".
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}
}
