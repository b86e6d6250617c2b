/* Stand-in for the Audience Network's InterstitialAdListener (com.facebook.ads), for the app's FAN interstitial provider:
   an AdListener also told when the interstitial is displayed and dismissed. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
