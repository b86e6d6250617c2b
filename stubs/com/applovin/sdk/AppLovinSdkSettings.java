/* Stand-in for the AppLovin SDK's AppLovinSdkSettings (com.applovin.sdk), written from this app's callers
   (AppLovinProvider): a plain settings holder handed to AppLovinSdk.getInstance. */
package com.applovin.sdk;

public class AppLovinSdkSettings {

    public AppLovinSdkSettings() {
    }
}
