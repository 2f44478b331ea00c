/*
 * Android permissions that the verification code checks, each paired with the
 * M800VerificationError to report when it is not granted. PermissionChecker reads the permission
 * name from here.
 */
package com.m800.phoneverification.impl;

import android.Manifest;

import com.m800.phoneverification.api.M800VerificationError;

public enum Permission {

	Internet(Manifest.permission.INTERNET, M800VerificationError.PermissionMissing_Internet),

	AccessNetworkState(Manifest.permission.ACCESS_NETWORK_STATE,M800VerificationError.PermissionMissing_AccessNetworkState),

	CallPhone(Manifest.permission.CALL_PHONE,M800VerificationError.PermissionMissing_CallPhone),

	ReadPhoneState(Manifest.permission.READ_PHONE_STATE,M800VerificationError.PermissionMissing_ReadPhoneState),

	/**
	 * The two call-log entries carry no error, so missingError is null for them and any code
	 * reading it must allow for that.
	 */
	WriteCallLog(Manifest.permission.WRITE_CALL_LOG,null),

	ReadCallLog(Manifest.permission.READ_CALL_LOG,null),

	ReceiveSMS(Manifest.permission.RECEIVE_SMS,M800VerificationError.PermissionMissing_ReceiveSMS);

	String permissionName;
	M800VerificationError missingError;

	Permission(String permissionName, M800VerificationError missingError) {
		this.permissionName = permissionName;
		this.missingError = missingError;
	}
}
