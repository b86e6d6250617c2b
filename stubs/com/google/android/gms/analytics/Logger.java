/* Stand-in for Google Analytics' Logger (com.google.android.gms.analytics), written from this app's callers:
   GoogleAnalytics.getLogger().setLogLevel(int); the stand-in only keeps the level. */
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public static final class LogLevel {
        public static final int WARNING = 2;
    }
}
