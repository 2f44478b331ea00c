package com.zalnomex.common.utils;

/**
 * Checks that report a broken expectation without stopping the app: callers go on and handle the
 * case themselves.
 */
public class Assertions {
    private static final String TAG = "Assertions";

    public interface ThrowableFactory {
        Throwable create();
    }

    /**
     * Logs the throwable the factory makes when the object is null.
     */
    public static void assertNotNull(Object object, ThrowableFactory factory) {
        if (object == null) {
            Logging.e(TAG, "assertNotNull failed", factory.create());
        }
    }
}
