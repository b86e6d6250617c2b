/* Stand-in for the AppLovin SDK's AppLovinSdk (com.applovin.sdk), written from this app's callers
   (AppLovinProvider, InterstitialProviderAppLovin): getInstance gives the SDK for the given SDK key (one per key);
   getAdService gives the SDK's ad service. */
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {

    private static final Map<String, AppLovinSdk> instances = new HashMap<String, AppLovinSdk>();

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        synchronized (instances) {
            AppLovinSdk sdk = instances.get(sdkKey);
            if (sdk == null) {
                sdk = new AppLovinSdk();
                instances.put(sdkKey, sdk);
            }
            return sdk;
        }
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
