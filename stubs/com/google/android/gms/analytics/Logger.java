/* Stand-in for Google Analytics' Logger (com.google.android.gms.analytics), written from this app's callers:
   GoogleAnalytics.getLogger().setLogLevel(int); the stand-in logs nothing, so the level changes nothing. */
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int level) {
    }
}
