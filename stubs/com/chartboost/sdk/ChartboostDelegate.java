/* Stand-in for the Chartboost 3.x/4.x SDK's ChartboostDelegate (com.chartboost.sdk), written from this app's callers
   (Chartboost.onCreate/setDelegate, InterstitialProviderChartboost via ChartboostDefaultDelegate): told when an
   interstitial at a location is shown, clicked, dismissed or failed to load. */
package com.chartboost.sdk;

public interface ChartboostDelegate {

    void didShowInterstitial(String location);

    void didClickInterstitial(String location);

    void didDismissInterstitial(String location);

    void didFailToLoadInterstitial(String location);
}
