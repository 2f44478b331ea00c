/*
 * Static logging facade over android.util.Log. Each method drops null input, then compares the
 * current level with its own threshold. If the message passes, it goes to the optional file proxy
 * under a fixed tag and, when androidLogEnabled is set, to android.util.Log, whose return value is
 * passed back. Otherwise the method returns 0. Levels 2 to 7 match the android.util.Log priority
 * constants from VERBOSE to ASSERT.
 */
package com.m800.msme.api;

public final class Log {
    /**
     * When false, messages still reach the file proxy, but the methods return 0.
     */
    public static boolean androidLogEnabled = true;
    /**
     * Null means no file output; messages go to it under the tag "ExampleCommonLog", not the
     * caller's tag.
     */
    public static FileLogProxy fileLogProxy;
    /**
     * The default of 2 lets every method through.
     */
    private static int logLevel = 2;

    public static void setLogLevel(int level) {
        // Only 2 to 7 and 100 are accepted; any other value throws, leaving the level unchanged.
        switch (level) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                break;
            default:
                // 100 is above every threshold, so all output stops; level 7 already suppresses
                // errors too.
                if (level != 100) {
                    throw new IllegalArgumentException("Invalid log level passed to setLogLevel: " + level);
                }
                break;
        }
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static int verbose(String tag, String msg) {
        if (msg == null) {
            return 0;
        }
        // Verbose passes only at level 2.
        if (getLogLevel() > 2) {
            return 0;
        }
        if (fileLogProxy != null) {
            fileLogProxy.logFine("ExampleCommonLog", msg);
        }
        if (androidLogEnabled) {
            return android.util.Log.v(tag, msg);
        }
        return 0;
    }

    public static int debug(String tag, String msg) {
        if (msg == null) {
            return 0;
        }
        // Debug passes at levels 2 and 3, and the file proxy receives it as fine.
        if (getLogLevel() > 3) {
            return 0;
        }
        if (fileLogProxy != null) {
            fileLogProxy.logFine("ExampleCommonLog", msg);
        }
        if (androidLogEnabled) {
            return android.util.Log.d(tag, msg);
        }
        return 0;
    }

    public static int debug(String tag, String msg, Throwable tr) {
        // Input is dropped only when both are null, so a throwable with a null message is still
        // logged.
        if (msg == null && tr == null) {
            return 0;
        }
        if (getLogLevel() > 3) {
            return 0;
        }
        if (fileLogProxy != null) {
            fileLogProxy.logFine("ExampleCommonLog", msg, tr);
        }
        if (androidLogEnabled) {
            return android.util.Log.d(tag, msg, tr);
        }
        return 0;
    }

    public static int info(String tag, String msg) {
        if (msg == null) {
            return 0;
        }
        // Info passes at levels up to 4 and also goes to the file proxy as fine.
        if (getLogLevel() > 4) {
            return 0;
        }
        if (fileLogProxy != null) {
            fileLogProxy.logFine("ExampleCommonLog", msg);
        }
        if (androidLogEnabled) {
            return android.util.Log.i(tag, msg);
        }
        return 0;
    }

    public static int warn(String tag, String msg) {
        if (msg == null) {
            return 0;
        }
        // Warnings pass at levels up to 5 and reach the file proxy through logWarning.
        if (getLogLevel() > 5) {
            return 0;
        }
        if (fileLogProxy != null) {
            fileLogProxy.logWarning("ExampleCommonLog", msg);
        }
        if (androidLogEnabled) {
            return android.util.Log.w(tag, msg);
        }
        return 0;
    }

    public static int warn(String tag, String msg, Throwable tr) {
        if (msg == null && tr == null) {
            return 0;
        }
        if (getLogLevel() > 5) {
            return 0;
        }
        if (fileLogProxy != null) {
            fileLogProxy.logWarning("ExampleCommonLog", msg, tr);
        }
        if (androidLogEnabled) {
            return android.util.Log.w(tag, msg, tr);
        }
        return 0;
    }

    public static int error(String tag, String msg) {
        if (msg == null) {
            return 0;
        }
        // Errors pass at levels up to 6, so levels 7 and 100 silence them.
        if (getLogLevel() > 6) {
            return 0;
        }
        if (fileLogProxy != null) {
            fileLogProxy.logError("ExampleCommonLog", msg);
        }
        if (androidLogEnabled) {
            return android.util.Log.e(tag, msg);
        }
        return 0;
    }

    public static int error(String tag, String msg, Throwable tr) {
        if (msg == null && tr == null) {
            return 0;
        }
        if (getLogLevel() > 6) {
            return 0;
        }
        if (fileLogProxy != null) {
            fileLogProxy.logError("ExampleCommonLog", msg, tr);
        }
        if (androidLogEnabled) {
            return android.util.Log.e(tag, msg, tr);
        }
        return 0;
    }

    /**
     * Receives copies of messages that pass the level check; Log ignores the ints it returns.
     */
    public interface FileLogProxy {
        int logError(String tag, String msg);

        int logError(String tag, String msg, Throwable tr);

        int logFine(String tag, String msg);

        int logFine(String tag, String msg, Throwable tr);

        int logWarning(String tag, String msg);

        int logWarning(String tag, String msg, Throwable tr);
    }
}
