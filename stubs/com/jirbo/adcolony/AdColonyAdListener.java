/* Stand-in for the AdColony 2.x SDK's AdColonyAdListener (com.jirbo.adcolony), written from this app's callers
   (VideoProviderAdColony): told when a video ad starts and when the show attempt has finished. */
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
