/* Stand-in for the AppLovin SDK's AppLovinAdLoadListener (com.applovin.sdk), written from this app's callers
   (VideoProviderAppLovin): told when a preloaded ad was received or failed. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
