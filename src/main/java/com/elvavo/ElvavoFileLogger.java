/*
 * Adapts the Log.ElvavoFileLogProxy contract to SLF4J. createLogger builds an instance only when
 * org.slf4j.LoggerFactory can be loaded, and otherwise returns null so that Log skips this sink.
 * Each method formats the tag and message into one line with a level letter and writes it through
 * the SLF4J logger at debug level. The variants that take a Throwable append a newline and the
 * stack trace text from Log.getStackTraceString. Every method returns 0.
 */
package com.elvavo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ElvavoFileLogger implements Log.ElvavoFileLogProxy {
    private Logger logger;

    private ElvavoFileLogger() {
    }

    /**
     * Returns null when SLF4J is absent, so callers must null-check the result, as Log does before
     * each forward. The class probe runs before LoggerFactory.getLogger is reached.
     */
    public static ElvavoFileLogger createLogger() {
        ElvavoFileLogger logger = null;
        if (isClassAvailable("org.slf4j.LoggerFactory")) {
            logger = new ElvavoFileLogger();
            logger.logger = LoggerFactory.getLogger(ElvavoFileLogger.class);
        }
        else {
            Log.debug(ElvavoFileLogger.class.getSimpleName(), "Cannot initialize ElvavoFileLogger since org.slf4j.LoggerFactory is not loaded.");
        }
        return logger;
    }

    /**
     * Class.forName also initializes the named class. The method returns false only on
     * ClassNotFoundException; other errors, such as linkage failures, propagate to the caller.
     */
    public static boolean isClassAvailable(String name) {
        boolean result = false;
        try {
            Class.forName(name);
            result = true;
        }
        catch (ClassNotFoundException ex) {
            result = false;
        }
        return result;
    }

    @Override
    public int verbose(String tag, String msg) {
        // The logger field is set only in createLogger, so these methods work only on instances
        // obtained from it. For example, tag "Net" and msg "up" produce "  V/Net:  up".
        logger.debug(String.format("  V/%s:  %s", tag, msg));
        return 0;
    }

    @Override
    public int info(String tag, String msg) {
        logger.debug(String.format(" I/%s:  %s", tag, msg));
        return 0;
    }

    @Override
    public int verbose(String tag, String msg, Throwable tr) {
        logger.debug(String.format(" I/%s:  %s", tag, msg + "\n" + Log.getStackTraceString(tr)));
        return 0;
    }

    @Override
    public int debug(String tag, String msg) {
        logger.debug(String.format(" D/%s:  %s", tag, msg));
        return 0;
    }

    @Override
    public int info(String tag, String msg, Throwable tr) {
        logger.debug(String.format(" D/%s:  %s", tag, msg + "\n" + Log.getStackTraceString(tr)));
        return 0;
    }

    @Override
    public int warn(String tag, String msg) {
        logger.debug(String.format(" W/%s:  %s", tag, msg));
        return 0;
    }

    @Override
    public int debug(String tag, String msg, Throwable tr) {
        logger.debug(String.format(" W/%s:  %s", tag, msg + "\n" + Log.getStackTraceString(tr)));
        return 0;
    }

    @Override
    public int error(String tag, String msg) {
        logger.debug(String.format(" E/%s:  %s", tag, msg));
        return 0;
    }

    @Override
    public int warn(String tag, String msg, Throwable tr) {
        logger.debug(String.format(" E/%s:  %s", tag, msg + "\n" + Log.getStackTraceString(tr)));
        return 0;
    }
}
