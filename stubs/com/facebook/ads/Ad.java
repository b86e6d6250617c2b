/* Stand-in for the Audience Network's Ad (com.facebook.ads), for the app's FAN banner/interstitial providers:
   the common type handed to AdListener callbacks. */
package com.facebook.ads;

public interface Ad {
}
