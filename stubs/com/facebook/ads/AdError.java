/* Stand-in for the Audience Network's AdError (com.facebook.ads), for the app's FAN banner/interstitial providers:
   the code and message given to AdListener.onError. */
package com.facebook.ads;

public class AdError {

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{AdError " + errorCode + " " + errorMessage + "}";
    }
}
