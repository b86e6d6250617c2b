/* Stand-in for the Audience Network's AdSize (com.facebook.ads), for the app's FAN banner provider:
   the banner size (full width, 50 dp high). */
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
