/* Stand-in for the Chartboost 3.x/4.x SDK's ChartboostDefaultDelegate (com.chartboost.sdk), written from this app's
   callers (InterstitialProviderChartboost): a ChartboostDelegate whose callbacks do nothing until overridden. */
package com.chartboost.sdk;

public abstract class ChartboostDefaultDelegate implements ChartboostDelegate {

    @Override
    public void didShowInterstitial(String location) {
    }

    @Override
    public void didClickInterstitial(String location) {
    }

    @Override
    public void didDismissInterstitial(String location) {
    }

    @Override
    public void didFailToLoadInterstitial(String location) {
    }
}
