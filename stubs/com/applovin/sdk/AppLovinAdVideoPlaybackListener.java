/* Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener (com.applovin.sdk), written from this app's
   callers (VideoProviderAppLovin): told when video playback begins and ends (percent watched, fully watched). */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {

    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
