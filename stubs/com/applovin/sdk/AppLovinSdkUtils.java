/* Stand-in for the AppLovin SDK's AppLovinSdkUtils (com.applovin.sdk), written from this app's callers
   (AppLovinProvider): retrieveUserSettings gives a fresh default settings object. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    public static AppLovinSdkSettings retrieveUserSettings(Context context) {
        return new AppLovinSdkSettings();
    }
}
