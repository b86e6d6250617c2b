/* Stand-in for the AppLovin SDK's AppLovinInterstitialAd (com.applovin.adview), written from this app's callers
   (InterstitialProviderAppLovin): create gives a new interstitial dialog for the SDK. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
