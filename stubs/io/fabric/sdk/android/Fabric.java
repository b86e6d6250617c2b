/* Stand-in for Fabric's entry point (io.fabric.sdk.android), written from this app's callers:
   Fabric.with(context, new Crashlytics()) keeps the kits it was started with; nothing is sent anywhere. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Object> kits;

    private Fabric(Context context, List<Object> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        List<Object> list = new ArrayList<Object>();
        if (singleton != null) {
            list.addAll(singleton.kits);
        }
        if (kits != null) {
            for (Object kit : kits) {
                if (kit != null) {
                    list.add(kit);
                }
            }
        }
        Context appContext = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        singleton = new Fabric(appContext, list);
        return singleton;
    }
}
