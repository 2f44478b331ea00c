package com.elvavo.elvavo.debug;

import android.os.Handler;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.database.IElvavoUser;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.call.ICallSession;
import com.elvavo.elvavo.utils.call.PhoneUtil;

import java.util.Timer;

public class AutoCallUtils {
    private final static String logTag = "AutoCallUtils";

    /**
     * Handler(Callback) binds to the looper of the thread that first loads this class, so that
     * thread must have a looper. All call work then runs there.
     */
    static Handler handler = new Handler(new AutoCallMessageCallback());

    /**
     * Time to wait after placing a call before hanging it up.
     */
    private static int callIntervalMs;
    /**
     * Time to wait after hanging up before dialing the next number.
     */
    private static int hangUpDelayMs;
    /**
     * Phone number that auto call test should repeatedly call to.
     */
    private static String targetNumber;

    /**
     * Max number of calls should be made through this test
     */
    private static int maxCalls;

    private static int callCount = 1;
    private static Timer callTimer;
    private static Timer hangUpTimer;

    private AutoCallUtils() {
    }

    public static void startAutoCalls(String targetNumber, String callIntervalSec, String hangUpDelaySec, String maxCallsStr) {
        // A null maxCallsStr does not stop the test. It falls back to 500 calls below.
        if (targetNumber == null || callIntervalSec == null || hangUpDelaySec == null) {
            return;
        }

        try {
            // Seconds become milliseconds, e.g. "5" gives 5000. Text that cannot be parsed gives
            // 2000.
            callIntervalMs = Integer.valueOf(callIntervalSec) * 1000;
        } catch (Exception ex) {
            callIntervalMs = 2000;
        }

        try {
            hangUpDelayMs = Integer.valueOf(hangUpDelaySec) * 1000;
        } catch (Exception ex) {
            hangUpDelayMs = 3000;
        }

        try {
            maxCalls = Integer.valueOf(maxCallsStr);
        } catch (Exception e) {
            // if not set, maxCalls set to 500
            maxCalls = 500;
        }

        AutoCallUtils.targetNumber = targetNumber;

        // The count starts at 1, so the check callCount > maxCalls allows exactly maxCalls calls,
        // e.g. #1 to #3 when maxCalls is 3.
        callCount = 1;
        // Cancel any previous run before starting a new one.
        handler.removeCallbacksAndMessages(null);
        if (callTimer != null) {
            callTimer.cancel();
        }
        if (hangUpTimer != null) {
            hangUpTimer.cancel();
        }
        // A cancelled Timer cannot be reused, so each start needs fresh timers.
        callTimer = new Timer();
        hangUpTimer = new Timer();

        // Start the whole thing
        handler.sendEmptyMessage(Request.CALL_REQUEST);
    }

    static String getTargetNumber() {
        return targetNumber;
    }

    public static void stopAutoCalls() {
        // First clear all timers and handlers
        handler.removeCallbacksAndMessages(null);
        if (hangUpTimer != null) {
            hangUpTimer.cancel();
            hangUpTimer.purge();
        }
        if (callTimer != null) {
            callTimer.cancel();
            callTimer.purge();
        }

        // Now clear the states
        targetNumber = null;
        // The -1 values make placeCall and hangUpAndScheduleRedial skip scheduling on the
        // cancelled timers, so the final hang-up queues no redial.
        callIntervalMs = -1;
        hangUpDelayMs = -1;
        maxCalls = 0;
        callCount = 0;

        // Finally hang up current call
        hangUpAndScheduleRedial();
    }

    static void dialNumber(String targetNumber) {
        placeCall(targetNumber);
    }

    static void onCallDurationElapsed() {
        hangUpAndScheduleRedial();
    }

    private static void placeCall(String targetNumber) {
        if (TextUtils.isEmpty(targetNumber)) {
            return;
        }

        CallManager callManager = CallManager.getInstance();

        // A maxCalls of -1 means there is no limit.
        if (maxCalls != -1) { // if set maxCalls, run for maxCalls times
            if (callCount > maxCalls) {
                return;
            }
        } // else // if maxCalls==-1, run tests endlessly

        Log.debug(logTag, "****Place call #" + callCount + "/" + maxCalls);

        if (callManager.ensureStarted()) {
            // A target containing "@" is dialled as an on-net address. Anything else is normalized
            // with the user's region first.
            if (targetNumber.contains("@")) {
                Log.debug(logTag, "Place OnNetCall to " + targetNumber);
                callManager.startOnNetCallWithActivity(targetNumber, null, true, new ICallSession.Media[0]);
            } else {
                String normalizedPhoneNumber = PhoneUtil.normalizePhoneNumberWithIdd(targetNumber, PhoneUtil.getUserRegionCode());

                IElvavoUser carelessAgent = ManagedObjectFactory$ElvavoUser.findByPhoneNumber(normalizedPhoneNumber);
                String agentName = carelessAgent != null ? carelessAgent.getDisplayName() : null;

                Log.debug(logTag, "Place OffNetCall to " + normalizedPhoneNumber);
                callManager.startOffNetCall(normalizedPhoneNumber, agentName, true);
            }
        } else {
            Log.debug(logTag, "Cannot make call, call manager not started");
        }

        // schedule hang-up of this call
        if (callTimer != null && callIntervalMs != -1) {
            callTimer.schedule(new HangUpTask(), callIntervalMs);
            callCount ++;
        }
    }

    private static void hangUpAndScheduleRedial() {
        if (CallManager.getInstance().hasActiveCallSession()) {
            Log.debug(logTag, "Try to hang up current call");
            CallManager.getInstance().resetCall();
        }

        // setup for next call
        if (hangUpTimer == null || hangUpDelayMs == -1) {
            return;
        }

        // Redial fires hangUpDelayMs after the hang-up.
        hangUpTimer.schedule(new RedialTask(), hangUpDelayMs);
    }
}
