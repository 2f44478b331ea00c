/*
 * Fixed set of parameter-name constants for verification requests; each constant's name() returns
 * its identifier as written, such as "phoneNumber".
 */
package com.m800.phoneverification.impl.connect;

public enum RequestParam {
	requestId,
	countryCode,
	phoneNumber,
	method,
	flowType,
	mobileOSType,
	mobileOSVersion,
	timestamp,
	deviceId,
	callerIdentity,
	
	incomingTimestamp,
	callAction,
	applicationKey,
	developerKey,
	verificationSdkVersion,
	
	//network related
	roaming,
	homeMnc,
	homeMcc,
	currentMnc,
	currentMcc,
	cellularSubscriberId,
	
	authorizationToken,
	code,
	
	language,
	bundleIdentifier,
	hardwareIdentifier
}
