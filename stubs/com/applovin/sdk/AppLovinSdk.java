/* Stand-in for the AppLovin SDK's AppLovinSdk (com.applovin.sdk), written from this app's callers
   (AppLovinProvider, InterstitialProviderAppLovin): getInstance records that the SDK is initialised with the given
   SDK key; getAdService gives the SDK's ad service. */
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLovinSdk {

    /** SDK keys the app initialised the SDK with, in call order (a test can read this). */
    public static final List<String> INITIALISED_KEYS = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, AppLovinSdk> instances = new HashMap<String, AppLovinSdk>();

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private final Context context;
    private final AppLovinAdService adService;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings, Context context) {
        this.sdkKey = sdkKey;
        this.settings = settings;
        this.context = context;
        this.adService = new AppLovinAdService(this);
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        synchronized (instances) {
            INITIALISED_KEYS.add(sdkKey);
            AppLovinSdk sdk = instances.get(sdkKey);
            if (sdk == null) {
                sdk = new AppLovinSdk(sdkKey, settings, context);
                instances.put(sdkKey, sdk);
            }
            return sdk;
        }
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
