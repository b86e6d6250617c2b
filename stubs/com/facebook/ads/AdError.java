/* Stand-in for the Audience Network's AdError (com.facebook.ads), for the app's FAN banner/interstitial providers:
   the message given to AdListener.onError. The stand-in's ads always fill, so it makes none. */
package com.facebook.ads;

public class AdError {

    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
