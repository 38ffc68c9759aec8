/*
 * Checks a boolean condition, a non-null reference, or that the caller runs on the main thread. On
 * failure a check either logs a formatted message and returns false, or throws. The Checks methods
 * choose between the two through the shared debugMode flag, while checkNotNull and checkMainThread
 * always throw. Messages are formatted only after a check has failed, so passing checks cost no
 * String.format call.
 */
package com.youdao.sdk.other;

import android.os.Looper;

import com.youdao.sdk.common.logging.YouDaoLog;

import java.util.IllegalFormatException;

@SuppressWarnings("UnusedDeclaration")
public final class Preconditions {
    public static final class Checks {
        /**
         * Volatile so a change made on one thread is seen by checks on other threads; while false,
         * Checks failures are logged and reported as false instead of thrown.
         */
        public static volatile boolean debugMode = false;

        public static boolean checkArgument(final boolean condition) {
            return checkConditionForward(condition, debugMode, "Illegal argument", "");
        }

        public static boolean checkArgumentMessage(final boolean condition, final String message) {
            return checkConditionForward(condition, debugMode, message, "");
        }

        public static boolean checkObjectNotNull(final Object object) {
            return checkNotNullForward(object, debugMode, "Object can not be null.", "");
        }

        public static boolean checkObjectNotNullMessage(final Object object, final String message) {
            return checkNotNullForward(object, debugMode, message, "");
        }
    }

    public static void checkNotNull(final Object obj, final String message) {
        // Always throws NullPointerException with the message when obj is null.
        checkNotNullInternal(obj, true, message, "");
    }

    public static String formatMessage(final String message, final Object... args) {
        // String.valueOf turns a null message into the text "null", so format never receives a
        // null pattern.
        String formattedMessage = String.valueOf(message);

        try {
            // Example: formatMessage("id %s", 7) returns "id 7". A pattern that does not fit its
            // arguments, such as "%d" with a string, throws IllegalFormatException; it is logged
            // and the unformatted message is returned.
            return String.format(formattedMessage, args);
        } catch (IllegalFormatException e) {
            YouDaoLog.e("Youdao preconditions had a format exception: " + e.getMessage());
        }

        return formattedMessage;
    }

    /**
     * Forwards unchanged to checkNotNullInternal; checkConditionForward does the same for
     * checkCondition.
     */
    public static boolean checkNotNullForward(final Object object, final boolean exception, final String message, final Object... args) {
        return checkNotNullInternal(object, exception, message, args);
    }

    public static void checkMainThread(final String message) {
        checkMainLooper(true, message, "");
    }

    public static boolean checkMainLooper(final boolean exception, final String message, final Object... args) {
        boolean result;
        // The assignment inside the condition keeps the comparison for the return value. A thread
        // without a looper gets null from myLooper and fails the check.
        if (result = Looper.getMainLooper().equals(Looper.myLooper())) {
            return result;
        }

        String formattedMessage = formatMessage(message, args);

        // With exception false a failure is only logged and false is returned, so callers must act
        // on the result themselves.
        if (!exception) {
            YouDaoLog.e(formattedMessage);

            return result;
        } else {
            throw new IllegalStateException(formattedMessage);
        }
    }

    public static boolean checkConditionForward(final boolean condition, final boolean exception, final String message, final Object... args) {
        return checkCondition(condition, exception, message, args);
    }

    public static boolean checkNotNullInternal(final Object obj, final boolean exception, final String message, final Object... args) {
        boolean result;
        // Same pattern as the other checks: pass returns true at once, failure formats the message
        // and then logs or throws.
        if (result = obj != null) {
            return result;
        }

        String formattedMessage = formatMessage(message, args);

        if (!exception) {
            YouDaoLog.e(formattedMessage);

            return result;
        } else {
            throw new NullPointerException(formattedMessage);
        }
    }

    public static boolean checkCondition(final boolean condition, final boolean exception, final String message, final Object... args) {
        boolean result;
        if (result = condition) {
            return result;
        }

        String formattedMessage = formatMessage(message, args);

        if (!exception) {
            YouDaoLog.e(formattedMessage);

            return result;
        } else {
            // Failed conditions throw IllegalArgumentException, null references
            // NullPointerException, and main-thread failures IllegalStateException.
            throw new IllegalArgumentException(formattedMessage);
        }
    }
}
