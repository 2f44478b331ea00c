/*
 * Tells whether the app or its caller holds a Permission, logging the raw check result at debug
 * level before comparing it with PERMISSION_GRANTED.
 */
package com.m800.phoneverification.impl;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
	static private final String logTag = "d";
	static public boolean isGranted(Context context, Permission p) {
		int res = context.checkCallingOrSelfPermission(p.permissionName);
		CommonLog.debug(logTag, "checkPermissionGranted " + p.permissionName + " " + res);
		return res == PackageManager.PERMISSION_GRANTED;
	}
}
