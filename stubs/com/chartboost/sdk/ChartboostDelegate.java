/* Stand-in for the Chartboost 3.x/4.x SDK's ChartboostDelegate (com.chartboost.sdk), written from this app's callers:
   only the parameter type of Chartboost.onCreate (the app passes null), so it has no members here. */
package com.chartboost.sdk;

public interface ChartboostDelegate {
}
