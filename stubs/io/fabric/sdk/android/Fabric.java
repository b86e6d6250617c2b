/* Stand-in for Fabric's entry point (io.fabric.sdk.android), written from this app's callers:
   Fabric.with(context, new Crashlytics()) starts nothing; nothing is sent anywhere. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
