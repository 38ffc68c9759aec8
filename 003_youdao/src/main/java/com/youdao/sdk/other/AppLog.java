package com.youdao.sdk.other;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Centralized logger for the SDK.
 */
public class AppLog {
    private static final Logger logger;
    private static final LogHandler handler;

    static {
        logger = Logger.getLogger("");
        handler = new LogHandler();
        LogManager.getLogManager().addLogger(logger);
        logger.addHandler(handler);
        logger.setLevel(Level.FINE);
    }

    public static void debug(final String msg) {
        debug(msg, null);
    }

    public static void info(final String msg) {
        info(msg, null);
    }

    public static void warn(final String msg) {
        warn(msg, null);
    }

    public static void error(final String msg) {
        error(msg, null);
    }

    public static void debug(final String msg, final Throwable exception) {
    }

    public static void info(final String msg, final Throwable exception) {
        logger.log(Level.INFO, msg, exception);
    }

    public static void warn(final String msg, final Throwable exception) {
        logger.log(Level.WARNING, msg, exception);
    }

    public static void error(final String msg, final Throwable exception) {
        logger.log(Level.SEVERE, msg, exception);
    }

    static final class LogHandler extends Handler {
        // maps appropriate log level.
        private final static Map<Level, Integer> levelPriorities;
        static {
            levelPriorities = new HashMap<Level, Integer>(7);
            levelPriorities.put(Level.FINEST, android.util.Log.VERBOSE);
            levelPriorities.put(Level.FINER, android.util.Log.VERBOSE);
            levelPriorities.put(Level.FINE, android.util.Log.VERBOSE);
            levelPriorities.put(Level.CONFIG, android.util.Log.DEBUG);
            levelPriorities.put(Level.INFO, android.util.Log.INFO);
            levelPriorities.put(Level.WARNING, android.util.Log.WARN);
            levelPriorities.put(Level.SEVERE, android.util.Log.ERROR);
        }

        private LogHandler() {
        }

        @Override
        public void publish(final LogRecord record) {
            if (!isLoggable(record)) {
                return;
            }

            final int priority = levelPriorities.containsKey(record.getLevel()) ? levelPriorities.get(record.getLevel())
                    : android.util.Log.VERBOSE;

            String msg = record.getMessage() + "\n";

            final Throwable throwable = record.getThrown();
            if (throwable != null) {
                msg += android.util.Log.getStackTraceString(throwable);
            }

            android.util.Log.println(priority, "", msg);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
