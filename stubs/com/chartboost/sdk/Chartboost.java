/* Stand-in for the Chartboost 3.x/4.x SDK's Chartboost singleton (com.chartboost.sdk), written from this app's callers
   (ChartBoostProvider): sharedChartboost() + onCreate record that the SDK is initialised with the given app id/signature. */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {

    /** "appId/appSignature" of each onCreate call, in order (a test can read this). */
    public static final List<String> INITIALISED_IDS = Collections.synchronizedList(new ArrayList<String>());

    private static Chartboost shared = null;

    private Activity activity;
    private String appId;
    private String appSignature;
    private ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.appId = appId;
        this.appSignature = appSignature;
        this.delegate = delegate;
        INITIALISED_IDS.add(appId + "/" + appSignature);
    }

    public boolean isInitialised() {
        return appId != null;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSignature() {
        return appSignature;
    }

    public ChartboostDelegate getDelegate() {
        return delegate;
    }

    public Activity getActivity() {
        return activity;
    }
}
