/* Stand-in for the Audience Network's AdListener (com.facebook.ads), for the app's FAN banner/interstitial providers:
   told when an ad has loaded, failed or been clicked. */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
