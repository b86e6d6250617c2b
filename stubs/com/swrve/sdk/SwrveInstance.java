/* Stand-in for the Swrve SDK's SwrveInstance (com.swrve.sdk), written from this app's callers:
   hands out one shared ISwrve, made on first use by the app's own SwrveFactory.createInstance(). */
package com.swrve.sdk;

public class SwrveInstance {

    private static ISwrve instance;

    public static synchronized ISwrve getInstance() {
        if (instance == null) {
            instance = SwrveFactory.createInstance();
        }
        return instance;
    }

    /** For tests: drop the shared instance so the next getInstance() makes a new one. */
    public static synchronized void reset() {
        instance = null;
    }
}
