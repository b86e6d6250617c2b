/*
 * Plays Vungle ads through the VunglePub singleton. loadBannerAd stores the tracker event and
 * plays an ad if one is playable. mListener passes availability to the single callback set by
 * registerCallback, clearing it after one use. When a video ends, it reports a view if the video
 * was completed, then a close, and clears the event. Activity pause and resume are forwarded to
 * the SDK when the singleton exists.
 */
package com.solvavex.mhcrosspromo.ads.providers.videos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.ads.interfaces.IVideoProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.VungleProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VideoProviderVungle
        extends IVideoProvider
        implements ActivityCallbacks {

    /**
     * Single pending availability callback; cleared after the first availability or unavailability
     * report, so each registration fires at most once.
     */
    public VideoAdCallback callback = null;
    /**
     * Set in each loadBannerAd call and consumed by onVideoView.
     */
    public TrackerEvent trackerEvent = null;

    public void registerCallback(VideoAdCallback callback){
        this.callback = callback;
    }

    @Override
    public void preload(VideoAdCallback callback) {
        // Readiness is reported through mListener to the callback set by registerCallback.
        VunglePub.getInstance().onResume();
    }

    @Override
    public boolean canShowVideo() {
        // Guards against a missing singleton before asking whether an ad is playable.
        return VunglePub.getInstance() != null && VunglePub.getInstance().isAdPlayable();
    }

    @Override
    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {

        // Stored even when no ad plays, replacing any earlier event.
        trackerEvent = eventData;

        if(!canShowVideo()){
            Log.d("MHXP-ADS", "Vungle not available ");
        }else{
            VunglePub.getInstance().playAd();
            Log.d("MHXP-ADS", "Showing vungle ");
        }
    }

    /**
     * A single listener instance, shared for the whole life of this provider.
     */
    public final EventListener mListener = new EventListener            () {
        @Override
        public void onAdEnd(final boolean wasSuccessfulView) {
            // Called when the user leaves the ad and control is returned to your application.
            Log.d("MHXP-ADS", "onAdEnd() " + wasSuccessfulView);
        }

        @Override
        public void onAdStart() {
            // Called before playing an ad.
            Log.d("MHXP-ADS", "onAdStart() ");
        }

        @Override
        public void onAdUnavailable(String reason) {
            Log.d("MHXP-ADS", "onAdUnavailable() " + reason);
            // Fires the registered callback once, then drops it.
            if(callback!=null){
                callback.onVideoNotAvailable();
                callback = null;
            }
        }

        @Override
        public void onAdPlayableChanged(boolean playable) {
            Log.d("MHXP-ADS", "onCachedAdAvailable()");
            // Example: playable false leaves the callback pending; playable true fires it and
            // clears it, so a second true change does nothing.
            if(playable && callback!=null){
                callback.onVideoAvailable();
                callback = null;
            }
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            Log.d("MHXP-ADS", "onVideoView() completedView " + isCompletedView + " " +watchedMillis + " " +videoDurationMillis );
            // Example: 5000 of 15000 ms watched with isCompletedView false reports only the close;
            // a completed view reports a view, then the close.
            if(isCompletedView)
                onAdView(trackerEvent);

            onAdClosed(trackerEvent);
            trackerEvent = null;
        }

    };


    @Override
    public String getProviderName() {
        return VungleProvider.getInstance().getName();
    }


    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onResume(Activity context) {
        // Forwarded only when the singleton exists.
        if (VunglePub.getInstance() != null) {
            VunglePub.getInstance().onResume();
        }
    }

    @Override
    public void onPause(Activity context) {
        if (VunglePub.getInstance() != null) {
            VunglePub.getInstance().onPause();
        }
    }

    @Override
    public void onDestroy(Activity context) {

    }
}
