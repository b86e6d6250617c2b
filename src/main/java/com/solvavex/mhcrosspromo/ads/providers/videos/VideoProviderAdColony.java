/*
 * Shows AdColony video ads for zones that the SDK has reported as available. preload registers
 * this object as an availability listener. onAdColonyAdAvailabilityChange then keeps
 * availableZones in step with the SDK and fires any callback registered for that zone once.
 * loadBannerAd plays a zone's video only if the zone is in that list, and stores the tracker
 * event. onAdColonyAdAttemptFinished reports the stored event as viewed and closed when the ad was
 * shown, then clears it. Activity resume and pause are forwarded to the SDK.
 */
package com.solvavex.mhcrosspromo.ads.providers.videos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.solvavex.mhcrosspromo.ads.interfaces.IVideoProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.AdColonyProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoProviderAdColony
        extends IVideoProvider
        implements AdColonyAdListener,
        AdColonyAdAvailabilityListener,
        ActivityCallbacks {

    /**
     * Zone IDs the SDK last reported as available; the contains check before adding keeps out
     * duplicates, and a zone is removed when it is reported unavailable.
     */
    private ArrayList<String> availableZones = new ArrayList<>();
    /**
     * At most one pending callback per zone ID; registering again for the same zone replaces the
     * earlier one, and the entry is removed once it fires.
     */
    private HashMap<String, VideoAdCallback> callbacks = new HashMap<>();
    /**
     * Event of the ad currently playing; set in loadBannerAd and cleared in
     * onAdColonyAdAttemptFinished, so only the most recent show is tracked.
     */
    private TrackerEvent trackerEvent = null;

    @Override
    public void preload(final VideoAdCallback callback) {
        // Availability arrives later through onAdColonyAdAvailabilityChange; per-zone notification
        // goes through registerCallback.
        AdColony.addAdAvailabilityListener(this);
    }

    @Override
    public boolean canShowVideo() {
        return false;
    }

    /**
     * Zone-specific check used by loadBannerAd; it answers from availableZones rather than asking
     * the SDK.
     */
    public boolean canShowVideo(String adUnitID){
        return isAvailable(adUnitID);
    }

    public boolean isAvailable(String adUnitID) {
        return availableZones.contains(adUnitID) ? true:false;
    }

    @Override
    public void loadBannerAd(final Context context, final ViewGroup banner, final String adUnitID, final TrackerEvent eventData) {
        trackerEvent = eventData;
        // The event is stored before this check, so it is replaced even when no video plays.
        if(canShowVideo(adUnitID)) {
            // The ad reports back to this object's listener methods, ending in
            // onAdColonyAdAttemptFinished.
            AdColonyVideoAd ad = new AdColonyVideoAd(adUnitID).withListener(this);
            ad.show();
            Log.d("MHXP-ADS", "showing AdColony "+ adUnitID);
        }else{
            Log.d("MHXP-ADS", "AdColony Can't show video");
        }
    }

    public void registerCallback(String adUnitID, VideoAdCallback callback){
        callbacks.put(adUnitID, callback);
    }

    @Override
    public String getProviderName() {
        return AdColonyProvider.getInstance().getName();
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
        // Example: available true for zone "z" with a registered callback adds "z", calls
        // onVideoAvailable and removes the callback, so a later change for "z" notifies no one
        // until registerCallback runs again; available false only removes the zone and leaves any
        // pending callback in place.
        if(available ){
            if(!isAvailable(zone_id))
                availableZones.add(zone_id);
            if(callbacks.containsKey(zone_id)){
                callbacks.get(zone_id).onVideoAvailable();
                callbacks.remove(zone_id);
            }
        }else{
            availableZones.remove(zone_id);
        }

        Log.d("MHXP-ADS", "onAdColonyAdAvailabilityChange " + available +" " + zone_id);
    }


    // Pure Callbacks
    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        Log.d("MHXP-ADS", "onAdColonyAdStarted ");
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        if(ad != null){
            Log.d("MHXP-ADS", "onAdColonyAdAttemptFinished ad.shown() " + ad.shown());
            Log.d("MHXP-ADS", "onAdColonyAdAttemptFinished ad.notShown()" + ad.notShown());
            Log.d("MHXP-ADS", "onAdColonyAdAttemptFinished ad.skipped()" + ad.skipped());
            Log.d("MHXP-ADS", "onAdColonyAdAttemptFinished ad.canceled()" + ad.canceled());
            Log.d("MHXP-ADS", "onAdColonyAdAttemptFinished ad.noFill()" + ad.noFill());
        }

        // When ad.shown() is false, no view or close is reported for the attempt.
        if(ad!=null  && ad.shown()){
            onAdView(trackerEvent);
            onAdClosed(trackerEvent);
        }

        // Cleared after every attempt, shown or not.
        trackerEvent = null;
    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onResume(Activity context) {
        AdColony.resume(context);
    }

    @Override
    public void onPause(Activity context) {
        AdColony.pause();
    }

    @Override
    public void onDestroy(Activity context) {

    }

}
