/* Stand-in for the Facebook SDK's FacebookSdkNotInitializedException (com.facebook), written from this app's
   callers: thrown by AccessToken.getCurrentAccessToken() before FacebookSdk.sdkInitialize (User catches it). */
package com.facebook;

public class FacebookSdkNotInitializedException extends FacebookException {

    public FacebookSdkNotInitializedException(String message) {
        super(message);
    }
}
