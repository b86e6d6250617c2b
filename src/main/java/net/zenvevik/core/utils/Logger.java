/*
 * Writes log lines and debug toasts tagged with the calling class and method, found by walking the
 * current stack past Logger's own frames. The variadic methods join their arguments with spaces
 * and write only while the public static DEBUG_MODE flag is set. setLoggingEnabled toggles that
 * flag for all callers at once, and log itself does not check it.
 */
package net.zenvevik.core.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

@SuppressWarnings("unused")
public class Logger {
    public static boolean DEBUG_MODE = true;

    public static void setLoggingEnabled(boolean enabled) {
        DEBUG_MODE = enabled;
    }

    public static void e(Throwable tr) {
        if (DEBUG_MODE) {
            final String tag = getCallerName();
            // The exception's message becomes the text, and tr is passed so that Log.e appends its
            // stack trace; a single Throwable argument selects this overload over e(Object...).
            Log.e(tag, tr.getMessage(), tr);
        }
    }

    /**
     * Needs at least one element, since msg[0] is read unconditionally; for example {"count", 3}
     * gives "count 3", and null elements print as "null".
     */
    private static String buildMessage(Object[] msg) {
        String message = String.valueOf(msg[0]);
        for (int i = 1; i < msg.length; ++i) {
            message += ' ';
            message += msg[i];
        }
        return message;
    }

    public static void toast(Context context, Object... msg) {
        if (DEBUG_MODE) {
            final String message = buildMessage(msg);
            // Also logged at info level, with a tag naming toast's caller, because getCallerName
            // skips Logger frames.
            i(message);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void e(Object... msg) {
        if (DEBUG_MODE) {
            final String message = buildMessage(msg);
            log(Log.ERROR, message);
        }
    }

    public static void d(Object... msg) {
        if (DEBUG_MODE) {
            final String message = buildMessage(msg);
            log(Log.DEBUG, message);
        }
    }

    public static void i(Object... msg) {
        if (DEBUG_MODE) {
            final String message = buildMessage(msg);
            log(Log.INFO, message);
        }
    }

    public static void v(Object... msg) {
        if (DEBUG_MODE) {
            final String message = buildMessage(msg);
            log(Log.VERBOSE, message);
        }
    }

    public static void log(int level, String message) {
        final String tag = getCallerName();
        Log.println(level, tag, message);
    }

    private static String getCallerName() {
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (int i = 2; i < stackTraceElements.length; ++i) {
            // Starts at index 2 and returns the first frame whose class is not Logger, so calls
            // routed through i or log still tag the outside caller; if every frame is Logger's,
            // the tag is an empty string.
            if (!stackTraceElements[i].getClassName().equals(Logger.class.getName())) {
                return getTraceElementString(stackTraceElements[i]);
            }
        }
        return "";
    }

    private static String getTraceElementString(StackTraceElement stackTraceElement) {
        StringBuilder buf = new StringBuilder();
        buf.append(stackTraceElement.getClassName());
        buf.append('.').append(stackTraceElement.getMethodName());

        // Builds "Class.method" followed by "(Native)" or ":line"; the line is added only when a
        // file name is known and the number is non-negative, and the file name itself is left out.
        if (stackTraceElement.isNativeMethod()) {
            buf.append("(Native)");
        } else {
            String fileName = stackTraceElement.getFileName();
            if (fileName != null) {
                int lineNum = stackTraceElement.getLineNumber();
                if (lineNum >= 0) {
                    buf.append(':').append(lineNum);
                }
            }
        }

        return buf.toString();
    }

}
