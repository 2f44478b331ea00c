/*
 * Static logging facade over android.util.Log that also sends each message to two optional sinks:
 * a FileLogProxy that the application may assign, and an SLF4J-backed ElvavoFileLogProxy created
 * when the class loads. Each public level method drops the call when the message is null (or, in
 * Throwable variants, when both message and throwable are null), or when the configured level
 * exceeds the method's threshold. It then forwards to whichever sinks are non-null, and writes to
 * logcat only if enabled is true. One-argument variants use the tag ElvavoCommonLog and prefix
 * caller info via buildMessage. The single instance serves the FileLogProxySmack contract through
 * g and f.
 */
package com.elvavo;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import de.nortaria.smack.FileLogProxySmack;

public final class Log implements FileLogProxySmack {
	/**
	 * Thresholds compared against getLogLevel(): a method at level L logs only when getLogLevel()
	 * <= L. The values match the numeric priorities of android.util.Log, and ALL is larger than
	 * every threshold.
	 */
	private static final int VERBOSE = 2;
	private static final int DEBUG = 3;
	private static final int INFO = 4;
	private static final int WARN = 5;
	private static final int ERROR = 6;
	private static final int ASSERT = 7;
	private static final int ALL = 100;

	// general use
	private static int logLevel = -1;
	/**
	 * Gates only the android.util.Log write. The proxy sinks still receive messages when this is
	 * false, and the method then returns 0 instead of the logcat result.
	 */
	public static boolean enabled = true;
	/**
	 * Initialized during class loading. It is null when SLF4J is not on the classpath, so every
	 * use is null-checked.
	 */
	private static ElvavoFileLogProxy elvavoFileLogProxy = ElvavoFileLogger.createLogger();

	/**
	 * Used by ElvavoFileLogger and by f to append stack traces.
	 */
	public static String getStackTraceString(Throwable t) {
		return android.util.Log.getStackTraceString(t);
	}

	private Log() {
		
	}

	static {
		// Runs once at class load and stores the only instance this class creates (the constructor
		// is private) in de.nortaria.smack.Log.a. That instance's g and f are its
		// FileLogProxySmack methods.
		de.nortaria.smack.Log.a = new Log();
	}

	/**
	 * Obtain log level
	 * 
	 * @return ALL if not set, or log level value
	 */
	public static int getLogLevel() {
		// -1 means unset and maps to ALL (100). Because 100 is above every threshold, an unset
		// level makes every level method, g and f return 0 without logging; for example, verbose
		// checks 100 > 2 and returns. Logging starts only after setLogLevel picks a value from
		// VERBOSE to ASSERT.
		return (logLevel == -1 ? ALL : logLevel);
	}

	/**
	 * Application-supplied sink. It has no warn or error methods, so warn, error and wtf forward
	 * to other methods of this interface.
	 */
	public interface FileLogProxy 
	{
		int verbose(String tag, String msg);
		int info(String tag, String msg);
		int verbose(String tag, String msg, Throwable tr);
		int debug(String tag, String msg);
		int info(String tag, String msg, Throwable tr);
		int debug(String tag, String msg, Throwable tr);
	}

	/**
	 * Contract implemented by ElvavoFileLogger. Unlike FileLogProxy, it covers warn and error.
	 */
	public interface ElvavoFileLogProxy
	{
		int verbose(String tag, String msg);
		int verbose(String tag, String msg, Throwable tr);
		int info(String tag, String msg);
		int info(String tag, String msg, Throwable tr);
		int debug(String tag, String msg);
		int debug(String tag, String msg, Throwable tr);
		int warn(String tag, String msg);
		int warn(String tag, String msg, Throwable tr);
		int error(String tag, String msg);
	}
	
	/**
	 * Null until assigned by code outside this class. Each level method reads it on every call, so
	 * it can be set or cleared at any time.
	 */
	public static FileLogProxy fileLogProxy;

	public static void setLogLevel(int logLevel) {
		// Accepts only the seven constants above. Any other value, such as 0, 1, 8 or -1, throws
		// IllegalArgumentException, so the unset state cannot be restored once a level is set.
		switch (logLevel) {
		case VERBOSE:
		case DEBUG:
		case INFO:
		case WARN:
		case ERROR:
		case ASSERT:
		case ALL:
			Log.logLevel = logLevel;
			break;
		default:
			throw new IllegalArgumentException(
					"Invalid log level passed to setLogLevel: " + logLevel);
		}
	}

	/**
	 * @see android.util.Log
	 */
	public static int verbose(String msg) {
		if (msg == null) {
			return 0;
		}
		// Level filter: with the level set to DEBUG (3), 3 > 2 holds, so verbose calls return 0
		// here, while debug calls continue because 3 > 3 is false.
		if (Log.getLogLevel() > VERBOSE) {
			return 0;
		}
		// Sinks are fed before logcat and regardless of enabled. buildMessage is called separately
		// for each sink and for logcat, each time from the same stack depth, so the caller info is
		// the same.
		if (fileLogProxy != null) fileLogProxy.verbose("ElvavoCommonLog", Log.buildMessage(msg));
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.verbose("ElvavoCommonLog", Log.buildMessage(msg));
		// Returns the result of android.util.Log.v when enabled, otherwise 0.
		return enabled ? android.util.Log.v("ElvavoCommonLog",
				Log.buildMessage(msg)) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int verbose(String tag, String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > VERBOSE) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.verbose(tag, msg);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.verbose(tag, msg);
		return enabled ? android.util.Log.v(tag, msg) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int verbose(String tag, String msg, Throwable tr) {
		// Throwable variants proceed when either part is present, so msg may be null when it is
		// forwarded.
		if ((msg == null) && (tr == null)) {
			return 0;
		}
		if (Log.getLogLevel() > VERBOSE) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.verbose(tag, msg, tr);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.verbose(tag, msg, tr);
		return enabled ? android.util.Log.v(tag, msg, tr) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int verbose(String msg, Throwable tr) {
		// Delegates with the ElvavoCommonLog tag and, unlike the one-argument forms, adds no
		// caller info.
		return verbose("ElvavoCommonLog", msg, tr);
	}

	/**
	 * @see android.util.Log
	 */
	public static int info(String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > INFO) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.verbose("ElvavoCommonLog", Log.buildMessage(msg));
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.info("ElvavoCommonLog", Log.buildMessage(msg));
		return enabled ? android.util.Log.i("ElvavoCommonLog",
				Log.buildMessage(msg)) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int info(String tag, String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > INFO) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.verbose(tag, msg);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.info(tag, msg);
		return enabled ? android.util.Log.i(tag, msg) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int info(String tag, String msg, Throwable tr) {
		if ((msg == null) && (tr == null)) {
			return 0;
		}
		if (Log.getLogLevel() > INFO) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.verbose(tag, msg, tr);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.verbose(tag, msg, tr);
		return enabled ? android.util.Log.i(tag, msg, tr) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int debug(String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > DEBUG) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.verbose("ElvavoCommonLog", Log.buildMessage(msg));
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.debug("ElvavoCommonLog", Log.buildMessage(msg));
		return enabled ? android.util.Log.d("ElvavoCommonLog",
				Log.buildMessage(msg)) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int debug(String tag, String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > DEBUG) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.verbose(tag, msg);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.debug(tag, msg);
		return enabled ? android.util.Log.d(tag, msg) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int debug(String tag, String msg, Throwable tr) {
		if ((msg == null) && (tr == null)) {
			return 0;
		}
		if (Log.getLogLevel() > DEBUG) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.verbose(tag, msg, tr);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.info(tag, msg, tr);
		return enabled ? android.util.Log.d(tag, msg, tr) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int warn(String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > WARN) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.info("ElvavoCommonLog", Log.buildMessage(msg));
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.warn("ElvavoCommonLog", Log.buildMessage(msg));
		return enabled ? android.util.Log.w("ElvavoCommonLog",
				Log.buildMessage(msg)) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int warn(String tag, String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > WARN) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.info(tag, msg);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.warn(tag, msg);
		return enabled ? android.util.Log.w(tag, msg) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int warn(String tag, String msg, Throwable tr) {
		if ((msg == null) && (tr == null)) {
			return 0;
		}
		if (Log.getLogLevel() > WARN) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.info(tag, msg, tr);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.debug(tag, msg, tr);
		return enabled ? android.util.Log.w(tag, msg, tr) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int warn(String msg, Throwable tr) {
		return warn("ElvavoCommonLog", msg, tr);
	}

	/**
	 * @see android.util.Log
	 */
	public static int error(String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > ERROR) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.debug("ElvavoCommonLog", Log.buildMessage(msg));
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.error("ElvavoCommonLog", Log.buildMessage(msg));
		return enabled ? android.util.Log.e("ElvavoCommonLog",
				Log.buildMessage(msg)) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int error(String tag, String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > ERROR) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.debug(tag, msg);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.error(tag, msg);
		return enabled ? android.util.Log.e(tag, msg) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int error(String msg, Throwable tr) {
		return error("ElvavoCommonLog", msg, tr);
	}

	/**
	 * @see android.util.Log
	 */
	public static int error(String tag, String msg, Throwable tr) {
		if ((msg == null) && (tr == null)) {
			return 0;
		}
		if (Log.getLogLevel() > ERROR) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.debug(tag, msg, tr);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.warn(tag, msg, tr);
		return enabled ? android.util.Log.e(tag, msg, tr) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int wtf(String msg) {
		if (msg == null) {
			return 0;
		}
		// ASSERT (7) is the highest threshold, so wtf passes at every explicit level below ALL.
		if (Log.getLogLevel() > ASSERT) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.debug("ElvavoCommonLog", Log.buildMessage(msg));
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.error("ElvavoCommonLog", Log.buildMessage(msg));
		return enabled ? android.util.Log.wtf("ElvavoCommonLog",
				Log.buildMessage(msg)) : 0;
	}

	/**
	 * @see android.util.Log#wtf(String, String)
	 */
	public static int wtf(String tag, String msg) {
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > ASSERT) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.debug(tag, msg);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.error(tag, msg);
		return enabled ? android.util.Log.wtf(tag, msg) : 0;
	}

	/**
	 * @see android.util.Log
	 */
	public static int wtf(String msg, Throwable tr) {
		return wtf("ElvavoCommonLog", msg, tr);
	}

	/**
	 * @see android.util.Log
	 */
	public static int wtf(String tag, String msg, Throwable tr) {
		if ((msg == null) && (tr == null)) {
			return 0;
		}
		if (Log.getLogLevel() > ASSERT) {
			return 0;
		}
		if (fileLogProxy != null) fileLogProxy.debug(tag, msg, tr);
		if (elvavoFileLogProxy != null) elvavoFileLogProxy.warn(tag, msg, tr);
		return enabled ? android.util.Log.wtf(tag, msg, tr) : 0;
	}

	/**
	 * Identify that log level has been set or not
	 * 
	 * @return true if log level set.
	 */
	public static boolean isLogLevelSet() {
		// Also false after setLogLevel(ALL), since only the resulting value is compared.
		return (getLogLevel() != ALL);
	}

	/**
	 * True when debug messages pass the current log level.
	 */
	public static boolean isDebugEnabled() {
		// True only for VERBOSE or DEBUG. It is false while the level is unset, since 100 > 3.
		return getLogLevel() <= DEBUG;
	}

	/**
	 * Identify that the build target is debuggable.
	 * 
	 * @param context
	 *            Any context instance.
	 * @return true when it is debuggable.
	 */
	public static boolean isDebuggable(Context context) {
		// Tests the FLAG_DEBUGGABLE bit of the application's flags. The context must be non-null.
		return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}

	/**
	 * Sends debug-level messages only to the SLF4J sink, skipping FileLogProxy and logcat. It
	 * returns that sink's result, or 0 when the sink is absent.
	 */
	@Override
	public int g(String tag, String msg) 
	{
		if (msg == null) {
			return 0;
		}
		if (Log.getLogLevel() > DEBUG) {
			return 0;
		}
		if (elvavoFileLogProxy != null) return elvavoFileLogProxy.debug(tag, msg);
		return 0;
	}

	@Override
	public int f(String tag, String msg, Throwable tr) 
	{
		if ((msg == null) && (tr == null)) {
			return 0;
		}
		if (Log.getLogLevel() > ERROR) {
			return 0;
		}
		// A null msg adds no line break: f(tag, null, ex) sends only the stack trace, while f(tag,
		// "x", ex) sends "x", a newline, then the trace.
		if (elvavoFileLogProxy != null) return elvavoFileLogProxy.error(tag, (msg == null ? "" : msg + "\n") + getStackTraceString(tr));
		return 0;
	}

	private static void appendCallerInfo(StringBuilder builder) {
		StackTraceElement[] elements = new Throwable().getStackTrace();

		builder.append("<").append(android.os.Process.myTid()).append(">");

		builder.append("[");
		// With fewer than four frames, only "[]" is written.
		if ((elements != null) && (elements.length >= 4)) {
			try {
				// lastIndexOf returns -1 for a name without dots, so adding 1 keeps the whole
				// name.
				String className = elements[3].getClassName();
				builder.append(className,
						className.lastIndexOf(".") + 1, className.length());
			} catch (IndexOutOfBoundsException e) {
				// Swallow the exception and ignore class name
			}

			// The method name and line are appended even if the class name was skipped. The line
			// is negative when the frame has no line information.
			String methodName = elements[3].getMethodName();
			int lineNumber = elements[3].getLineNumber();
			builder.append(".").append(methodName).append(" ")
					.append(lineNumber);
		}
		builder.append("]");
	}

	/**
	 * Caller info comes first, followed by the message with no separator, for example
	 * "<1234>[Foo.run 42]started".
	 */
	private static String buildMessage(String msg) {
		StringBuilder builder = new StringBuilder();
		appendCallerInfo(builder);
		builder.append(msg);
		return builder.toString();
	}

}
