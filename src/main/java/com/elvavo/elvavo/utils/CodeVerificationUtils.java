/*
 * Tracks verification-code attempts per phone number in a private SharedPreferences file, allowing
 * at most five attempts inside a 24-hour window. registerAttempt reads the stored count and
 * expiry, restarts the count when the window has lapsed, and writes both values back. isBlocked
 * reads the same two entries. Each number has two entries: the attempt count and the expiry time,
 * stored as a string of epoch milliseconds.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvavo.elvavo.main.ApplicationClass;

import java.util.concurrent.TimeUnit;

public class CodeVerificationUtils {

    private static final int MAX_ATTEMPTS = 5;
    private static final int TIME_IN_HOURS = 24;

    // Records an attempt and restarts the 24h window; returns false once the limit is reached.
    public static boolean registerAttempt(String phoneNumber) {
        int savedAttempts = getAttempts(phoneNumber);
        // A lapsed or missing window means earlier attempts no longer count, so the tally restarts
        // at zero before this attempt is added.
        if (!isBlockActive(phoneNumber)) {
            savedAttempts = 0;
        }
        if (savedAttempts < MAX_ATTEMPTS) {
            savedAttempts += 1;
            saveAttempts(phoneNumber, savedAttempts);
            saveExpiry(phoneNumber, newExpiryTime());
            // Worked example: a stored 4 inside the window becomes 5, is saved with a fresh
            // expiry, and the call returns false. A stored 5 inside the window skips the writes
            // entirely, so the expiry is not pushed further out.
            if (savedAttempts < MAX_ATTEMPTS) {
                return true;
            }
        }
        return false;
    }


    public static boolean isBlocked(String phoneNumber) {
        // registerAttempt never stores more than MAX_ATTEMPTS, so equality is enough to detect the
        // limit.
        return getAttempts(phoneNumber) == MAX_ATTEMPTS && isBlockActive(phoneNumber);
    }

    public static void resetAttempts(String phoneNumber) {
        // Only the count is cleared and the expiry entry stays. A count of zero already passes
        // both checks in registerAttempt, so the next attempt counts as the first.
        saveAttempts(phoneNumber, 0);
    }

    private static SharedPreferences getPreferences() {
        Context context = ApplicationClass.getInstance().getApplicationContext();
        return context.getSharedPreferences("VERIFICATION_PREFERENCES", Context.MODE_PRIVATE);
    }

    private static int getAttempts(String phoneNumber){
        return getPreferences().getInt(getAttemptsKey(phoneNumber), 0);
    }

    private static void saveAttempts(String phoneNumber, int attempts) {
        getPreferences()
                .edit()
                .putInt(getAttemptsKey(phoneNumber), attempts)
                .apply();
    }


    private static boolean isBlockActive(String phoneNumber) {
        return getExpiry(phoneNumber) - getCurrentTime() > 0;
    }

    private static long getExpiry(String phoneNumber) {
        // With no stored expiry, the default is the current time, taken before isBlockActive reads
        // the clock again. The difference is then at most zero, so no block is active.
        return Long.valueOf(getPreferences().getString(getTimeKey(phoneNumber),
                                                       String.valueOf(getCurrentTime())));
    }

    private static void saveExpiry(String phoneNumber, long value) {
        getPreferences()
                .edit()
                .putString(getTimeKey(phoneNumber), String.valueOf(value))
                .apply();
    }

    private static long newExpiryTime() {
        // 24 hours converts to 86,400,000 ms, added to the current epoch time.
        return getCurrentTime() + TimeUnit.MILLISECONDS.convert(TIME_IN_HOURS, TimeUnit.HOURS);
    }

    private static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private static String buildKey(String phoneNumber, String extra) {
        // Keys take the form "<number>_ATTEMPTS" and "<number>_TIME". new StringBuilder throws
        // NullPointerException for a null number, so callers must pass one.
        return new StringBuilder(phoneNumber).append("_").append(extra).toString();
    }

    private static String getAttemptsKey(String phoneNumber) {
        return buildKey(phoneNumber, "ATTEMPTS");
    }

    private static String getTimeKey(String phoneNumber) {
        return buildKey(phoneNumber, "TIME");
    }
}
