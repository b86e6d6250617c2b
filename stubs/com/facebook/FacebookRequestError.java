/* Stand-in for the Facebook SDK's FacebookRequestError (com.facebook), written from this app's callers:
   the error a local GraphResponse carries (code and message). */
package com.facebook;

public class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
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
        return "FacebookRequestError{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
