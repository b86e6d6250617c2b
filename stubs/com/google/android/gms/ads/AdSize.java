/* Stand-in for the Google Mobile Ads AdSize (com.google.android.gms.ads), written from this app's callers
   (BannerProviderAdmob): the BANNER size (320x50 dp) handed to AdView.setAdSize. */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
