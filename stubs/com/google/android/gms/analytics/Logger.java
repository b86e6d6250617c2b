/* Stand-in for Google Analytics' Logger (com.google.android.gms.analytics), written from this app's callers:
   GoogleAnalytics.getLogger().setLogLevel(int); the stand-in only keeps the level. */
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public static final class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;

        private LogLevel() {
        }
    }
}
