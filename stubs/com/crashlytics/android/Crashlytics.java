/* Stand-in for the Crashlytics kit (com.crashlytics.android), written from this app's callers:
   the messages, exceptions, user identifier and key/value strings it is given go nowhere (nothing is sent). */
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    public static void log(String msg) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }
}
