/* Stand-in for the Google Mobile Ads AdRequest (com.google.android.gms.ads), written from this app's callers:
   built with new AdRequest.Builder().build() and passed to InterstitialAd.loadAd. */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest(Builder builder) {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
