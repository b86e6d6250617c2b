/* Stand-in for the Google Mobile Ads AdSize (com.google.android.gms.ads), written from this app's callers
   (BannerProviderAdmob): the BANNER size handed to AdView.setAdSize. */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
