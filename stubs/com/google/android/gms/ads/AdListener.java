/* Stand-in for the Google Mobile Ads AdListener (com.google.android.gms.ads), written from this app's callers:
   the ad lifecycle callbacks an InterstitialAd calls; subclasses override them and call super. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
