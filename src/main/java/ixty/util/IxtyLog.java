package ixty.util;

import android.util.Log;

import ixty.IxtyConfig;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

/**
 * Simple helper wrapper class to ensure
 * Log messages are always filtered by the debugEnabled property.
 */
public class IxtyLog {

    private final static String TAG = "Ixty";
    /**
     * setConfig must be called before any logging, because d, e(msg, t), isDebugEnabled and the
     * default Logger dereference config.
     */
    private static IxtyConfig config;
    private static Logger logger = new Logger();

    public static void setConfig(IxtyConfig config) {
        IxtyLog.config = config;
    }

    public static void setLogger(Logger logger) {
        IxtyLog.logger = logger;
    }

    /**
     * A convenience method to get the debugEnabled state.
     * Use sparingly to avoid redundant boolean checks.
     * @return true if debug messages will be logged.
     */
    public static boolean isDebugEnabled() {
        return config.debugEnabled();
    }

    /**
     * Log a debug level message, but only if debugEnabled = true
     */
    public static void d(String msg, Object... args) {
        if (config.debugEnabled()) {
            // Format only runs when args are given. d("100%") prints as is, while d("%d%%", 5)
            // prints "5%".
            logger.println(Log.DEBUG, args != null && args.length > 0 ? String.format(msg, args) : msg);
        }
    }

    /**
     * Log an info level message, ignore the debugEnabled setting.
     */
    public static void i(String msg) {
        logger.println(Log.INFO, msg);
    }

    /**
     * Log an error level message, ignore the debugEnabled setting.
     */
    public static void e(String msg) {
        logger.println(Log.ERROR, msg);
    }

    /**
     * Log an error level message and exception, but only if debugEnabled = true.
     */
    public static void e(String msg, Throwable t) {
        if (config.debugEnabled()) {
            logger.println(Log.ERROR, msg + "\n" + Log.getStackTraceString(t));
        }
    }

    /**
     * Log a warning message, ignore the debugEnabled setting.
     */
    public static void w(String msg) {
        logger.println(Log.WARN, msg);
    }

    public static RestAdapter.Log getRetrofitLog() {
        return new RetrofitLog();
    }

    public static class Logger {
        /**
         * These match the android.util.Log priorities, though println is called with the Log
         * constants.
         */
        public static final int DEBUG = 3;
        public static final int INFO = 4;

        public static final int ERROR = 6;
        public static final int WARN = 5;

        /**
         * The default logger drops every priority when debug is disabled, so i, e and w print only
         * with debug on unless another Logger is set.
         */
        public void println(int priority, String msg) {
            if (config.debugEnabled()) {
                Log.println(priority, TAG, msg);
            }
        }
    }

    public static class RetrofitLog extends AndroidLog {
        public RetrofitLog() {
            super("Retrofit");
        }

        @Override
        public void logChunk(String chunk) {
            // The logger is read on every call, so setLogger also redirects Retrofit output.
            // Chunks go out at DEBUG under the Ixty tag, not "Retrofit".
            IxtyLog.logger.println(Log.DEBUG, chunk);
        }
    }
}
