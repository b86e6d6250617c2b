/* Stand-in for the Facebook SDK's FacebookSdk (com.facebook), written from this app's callers:
   sdkInitialize marks the local stand-in SDK initialised and keeps the application context. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean sInitialized = false;
    private static Context sApplicationContext;

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sApplicationContext = app != null ? app : context;
        }
        sInitialized = true;
    }

    static void checkInitialized() {
        if (!sInitialized) {
            throw new FacebookSdkNotInitializedException(
                    "The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
    }
}
