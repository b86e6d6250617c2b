/* Stand-in for the AdColony 2.x SDK's AdColonyAdAvailabilityListener (com.jirbo.adcolony), written from this app's
   callers (VideoProviderAdColony): told when a zone's ad becomes available. */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
