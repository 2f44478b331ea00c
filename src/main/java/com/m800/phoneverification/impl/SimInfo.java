/*
 * Probes the device once for SIM readiness and per-slot device ids, and caches the result in a
 * process-wide instance until reset is called. getInstance first fills in the single-SIM values
 * from TelephonyManager, then tries dual-SIM methods by reflection: the Gemini-named ones first,
 * then slot-indexed overloads. Each field keeps whatever the last successful call set. The two
 * invoke helpers wrap any reflection failure in ReflectionLookupException, and getInstance only
 * logs it, so a missing method does not make getInstance throw.
 */
package com.m800.phoneverification.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimInfo {

    private static final String logTag  = "MTMO" + SimInfo.class.getSimpleName();

    /**
     * Is SIM available?
     */
    private boolean simReady;
    /**
     * Is the second SIM available?
     */
    private boolean secondSimReady;
    /**
     * Device id reported for the first SIM slot
     */
    private String deviceId;

    /**
     * Device id reported for the second SIM slot, if available
     */
    private String secondDeviceId;

    /**
     * Lazily created by getInstance; reset clears it so the next call probes again.
     */
    private static SimInfo instance = null;

    public boolean isSimReady() {
        return simReady;
    }

    public boolean isSecondSimReady() {
        return secondSimReady;
    }

    /**
     * True only when a dual-SIM lookup returned a non-null id for the second slot.
     */
    public boolean hasSecondDeviceId() {
        return secondDeviceId != null;
    }

    private SimInfo() {
    }

    /**
     * Reset internal state
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Uses reflection to detect dual SIM
     *
     * @param context Context
     * @return instance of SimInfo
     */
    public static SimInfo getInstance(Context context) {
        if (instance == null) {
            instance = new SimInfo();
            // default methods, for single SIM devices.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            instance.deviceId = telephonyManager.getDeviceId();
            instance.secondDeviceId = null;
            try { // dual SIM, first try the Gemini methods:
                // If slot 0 succeeds but slot 1 throws, deviceId already holds the Gemini value;
                // the fallback below overwrites it only if its own slot 0 call succeeds.
                instance.deviceId = invokeStringMethod(context, "getDeviceIdGemini", 0);
                instance.secondDeviceId = invokeStringMethod(context, "getDeviceIdGemini", 1);
            } catch (ReflectionLookupException e) {
                CommonLog.errorWithThrowable(logTag, "", e);
                try { // 2nd attempt with the slot-indexed methods:
                    instance.deviceId = invokeStringMethod(context, "getDeviceId", 0);
                    // If only slot 1 fails here, deviceId keeps the slot 0 result and
                    // secondDeviceId stays null.
                    instance.secondDeviceId = invokeStringMethod(context, "getDeviceId", 1);
                } catch (ReflectionLookupException ex) {
                    CommonLog.errorWithThrowable(logTag, "", ex);
                }
            }
            // check if the default SIM is activated:
            instance.simReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            // check if the secondary is detected and activated:
            instance.secondSimReady = false;
            try {
                // Same fallback order as the device ids: a reflective call that fails leaves the
                // earlier readiness value in place, so secondSimReady stays false unless some slot
                // 1 call succeeds.
                instance.simReady = invokeSimStateMethod(context, "getSimStateGemini", 0);
                instance.secondSimReady = invokeSimStateMethod(context, "getSimStateGemini", 1);
            } catch (ReflectionLookupException e) {
                CommonLog.errorWithThrowable(logTag, "", e);
                try {
                    instance.simReady = invokeSimStateMethod(context, "getSimState", 0);
                    instance.secondSimReady = invokeSimStateMethod(context, "getSimState", 1);
                } catch (ReflectionLookupException ex) {
                    CommonLog.errorWithThrowable(logTag, "", ex);
                }
            }
        }
        return instance;
    }

    private static String invokeStringMethod(Context context, String methodName, int arg) throws ReflectionLookupException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Looks up a public method taking one int on the runtime TelephonyManager class, which
            // can expose methods the SDK class does not declare.
            Object result = Class.forName(telephonyManager.getClass().getName())
                    .getMethod(methodName, int.class).invoke(telephonyManager, arg);
            // A null result becomes a null id; any other object is converted with toString.
            return result != null ? result.toString() : null;
        } catch (Exception e) {
            // Any exception, including a missing method, an access error or an exception thrown by
            // the invoked method, is reported as one checked exception named after the method.
            throw new ReflectionLookupException(methodName);
        }
    }

    private static boolean invokeSimStateMethod(Context context, String methodName, int arg) throws ReflectionLookupException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Object result = Class.forName(telephonyManager.getClass().getName())
                    .getMethod(methodName, int.class).invoke(telephonyManager, arg);
            // The result must print as an integer equal to SIM_STATE_READY. A null result gives
            // false, and a non-numeric result throws NumberFormatException, which the catch turns
            // into ReflectionLookupException.
            return result != null && Integer.parseInt(result.toString()) == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            throw new ReflectionLookupException(methodName);
        }
    }
}
