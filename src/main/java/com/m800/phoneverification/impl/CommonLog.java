/*
 * Static logging front end over android.util.Log. Each method drops null input, then drops the
 * message if the effective level is above its own. Otherwise it forwards the message to the
 * optional listener under the tag ElvavoCommonLog, and writes to Log only when logEnabled is set.
 * The level stays unset (-1) until setLogLevel is called; while unset, getLogLevel falls back to
 * VERBOSE because debuggable parses to true.
 */
package com.m800.phoneverification.impl;

import android.util.Log;

public class CommonLog {

	/**
	 * Log level
	 * @see android.util.Log
	 */
	private static int logLevel = -1;
    public static boolean logEnabled = true;
    public static final boolean debuggable = Boolean.parseBoolean("true");
    public static LogListener listener = null;
	/**
	 * Accepts only Log's own level constants or 100; any other value throws and leaves the
	 * previous level in place.
	 */
	public static void setLogLevel(int l) {
        switch (l) {
            case Log.VERBOSE:
            case Log.DEBUG:
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
            case Log.ASSERT:
            // 100 turns all logging off
            case 100:
                logLevel = l;
                break;
            default:
                throw new IllegalArgumentException("Invalid log level passed to setLogLevel: " + l);
        }
	}

	public static int getLogLevel() {
		// With the level at WARN (5), debug compares 5 > 3 and drops the message, while error
		// compares 5 > 6 and logs it. Level 100 exceeds ASSERT, so every method drops.
		return logLevel == -1 ? ((debuggable ? Log.VERBOSE :  100)) : logLevel;		
	}

	private static void appendCallerInfo(StringBuilder builder) {
		// Frame 0 is this method, 1 is withCallerInfo, 2 is errorWithCaller and 3 is its caller,
		// so strace[3] is the code that asked to log.
		StackTraceElement[] strace = new Throwable().getStackTrace();
		builder.append("<");
		builder.append(android.os.Process.myTid());
		builder.append(">[");
		if (strace != null && strace.length >= 4) {
			try {
				String cn = strace[3].getClassName();
				// Cuts off the package: for a.b.Foo, lastIndexOf gives 3 and Foo is appended,
				// while a name without dots is appended whole. The result reads like
				// <1234>[Foo.run 42] followed by the message.
				builder.append(cn, cn.lastIndexOf('.') + 1, cn.length());
			} catch (IndexOutOfBoundsException e) {}
			String mname = strace[3].getMethodName();
			int linenum = strace[3].getLineNumber();
			builder.append('.');
			builder.append(mname);
			builder.append(' ');
			builder.append(linenum);
		}
		builder.append(']');
	}
	
	private static String withCallerInfo(String s) {
		StringBuilder b = new StringBuilder();
		appendCallerInfo(b);
		b.append(s);
		return b.toString();
	}

	public static int debug(String tag, String msg) {
        if(msg == null) {
            return 0;
        }
		if (getLogLevel() > Log.DEBUG) {
			return 0;
		}
        // The listener still gets messages when logEnabled is false, always under the tag
        // "ElvavoCommonLog".
        if(listener != null) {
            listener.onLog("ElvavoCommonLog", msg);
        }
        if(logEnabled) {
		    return Log.d(tag, msg);
        }
        return 0;
	}

    public static int info(String tag, String msg) {
        if(msg == null) {
            return 0;
        }
        if(getLogLevel() > Log.INFO) {
            return 0;
        }
        if(listener != null) {
            listener.onLog("ElvavoCommonLog", msg);
        }
        if(logEnabled) {
            return Log.i(tag, msg);
        }
        return 0;
    }
	
	/*
	 * Always error with caller info prepended
	 */
	public static int errorWithCaller(String msg) {
        if(msg == null) {
            return 0;
        }
        if (getLogLevel() > Log.ERROR) {
			return 0;
		}

        if(listener != null) {
            // Caller info is built separately for the listener and for Log; both calls come from
            // this method, so frame 3 is the same caller each time.
            listener.onError("ElvavoCommonLog", withCallerInfo(msg));
        }
        if(logEnabled) {
		    return Log.e("ElvavoCommonLog", withCallerInfo(msg));
        }
        return 0;
	}
	
	public static int error(String tag, String msg) {
        if(msg == null) {
            return 0;
        }
        if (getLogLevel() > Log.ERROR) {
			return 0;
		}
        if(listener != null) {
            listener.onError("ElvavoCommonLog", msg);
        }
        if(logEnabled) {
		    return Log.e(tag, msg);
        }
        return 0;
	}

	public static int errorWithThrowable(String tag, String s, Throwable thrown) {
        // Logging proceeds if either the message or the throwable is present, whereas the other
        // methods need a message.
        if(s == null && thrown == null) {
            return 0;
        }

        if (getLogLevel() > Log.ERROR) {
			return 0;
		}

        if(listener != null) {
            listener.onLogWithThrowable("ElvavoCommonLog", s, thrown);
        }
        if(logEnabled) {
            return Log.e(tag, s, thrown);
        }
        return 0;
	}

}
