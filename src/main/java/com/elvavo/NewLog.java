/*
 * Tags each logcat entry with the calling file name and prefixes the message with "[method:line]".
 * A message of "method_only" logs just that prefix.
 */
package com.elvavo;

public class NewLog {
	static String fileName;
	static String methodName;
	static int lineNumber;

	private static String formatMessage(String message) 
	{
		String formatMsg;
		if ("method_only".equals(message)) {
			message = "";
		}
		formatMsg = new StringBuffer().append("[").append(methodName).append(":").append(lineNumber).append("]").append(message).toString();
		return formatMsg;
	}

	private static void recordCaller(StackTraceElement[] ste) 
	{
		// ste[1] is the caller of error or debug, since the Throwable is created inside them. The
		// static fields are shared, hence both entry points are synchronized.
		fileName = ste[1].getFileName();
		methodName = ste[1].getMethodName();
		lineNumber = ste[1].getLineNumber();
	}

	public static synchronized void error(String message) {
		recordCaller(new Throwable().getStackTrace());

		android.util.Log.e(fileName, formatMessage(message));
	}

	public static synchronized void debug(String message) {
		recordCaller(new Throwable().getStackTrace());

		android.util.Log.d(fileName, formatMessage(message));
	}
}
