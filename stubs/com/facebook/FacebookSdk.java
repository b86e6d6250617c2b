/* Stand-in for the Facebook SDK's FacebookSdk (com.facebook), written from this app's callers:
   sdkInitialize marks the local stand-in SDK initialised. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean sInitialized = false;

    public static void sdkInitialize(Context context) {
        sInitialized = true;
    }

    static void checkInitialized() {
        if (!sInitialized) {
            throw new FacebookSdkNotInitializedException(
                    "The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
    }
}
