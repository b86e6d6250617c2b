/* Stand-in for the AppLovin SDK's AppLovinAdSize (com.applovin.sdk), written from this app's callers
   (BannerProviderAppLovin, InterstitialProviderAppLovin): the BANNER and INTERSTITIAL sizes. */
package com.applovin.sdk;

public final class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
