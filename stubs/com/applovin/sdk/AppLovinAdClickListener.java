/* Stand-in for the AppLovin SDK's AppLovinAdClickListener (com.applovin.sdk), written from this app's callers
   (BannerProviderAppLovin, InterstitialProviderAppLovin): told when the user clicks an ad. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);
}
