/* Stand-in for the AppLovin SDK's AppLovinAdDisplayListener (com.applovin.sdk), written from this app's callers
   (VideoProviderAppLovin): told when an ad is displayed and hidden. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
