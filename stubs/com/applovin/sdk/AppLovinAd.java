/* Stand-in for the AppLovin SDK's AppLovinAd (com.applovin.sdk), written from this app's callers
   (VideoProviderAppLovin): the ad handed to the load/display/playback/reward listeners. */
package com.applovin.sdk;

public interface AppLovinAd {
}
