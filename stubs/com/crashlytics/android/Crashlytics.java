/* Stand-in for the Crashlytics kit (com.crashlytics.android), written from this app's callers:
   keeps the logged messages, exceptions, user identifier and key/value strings in memory for tests to read. */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

    private static final List<String> loggedMessages = new ArrayList<String>();
    private static final List<Throwable> loggedExceptions = new ArrayList<Throwable>();
    private static final Map<String, String> strings = new HashMap<String, String>();
    private static String userIdentifier;

    public Crashlytics() {
    }

    public static void log(String msg) {
        synchronized (Crashlytics.class) {
            loggedMessages.add(msg);
        }
    }

    public static void logException(Throwable throwable) {
        synchronized (Crashlytics.class) {
            loggedExceptions.add(throwable);
        }
    }

    public static void setUserIdentifier(String identifier) {
        synchronized (Crashlytics.class) {
            userIdentifier = identifier;
        }
    }

    public static void setString(String key, String value) {
        synchronized (Crashlytics.class) {
            strings.put(key, value);
        }
    }
}
