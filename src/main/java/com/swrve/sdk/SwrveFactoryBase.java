/*
 * Reports the SDK as available only on Android API level 10 or higher.
 */
package com.swrve.sdk;

import android.os.Build;

public abstract class SwrveFactoryBase {
    public static boolean sdkAvailable() {
        if (Build.VERSION.SDK_INT >= 10) {
            return true;
        }
        return false;
    }
}
