package de.nortaria.smack;

/**
 * Log sink of the Smack layer (debugger output). The app installs its logger in a; until then
 * lines go to android.util.Log.
 */
public class Log {

    public static FileLogProxySmack a;

    private Log() {
    }

    public static int d(String tag, String message) {
        FileLogProxySmack proxy = a;
        return proxy != null ? proxy.g(tag, message) : android.util.Log.d(tag, message);
    }

    public static int e(String tag, String message, Throwable throwable) {
        FileLogProxySmack proxy = a;
        return proxy != null ? proxy.f(tag, message, throwable) : android.util.Log.e(tag, message, throwable);
    }
}
