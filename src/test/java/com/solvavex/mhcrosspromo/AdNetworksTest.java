/*
 * Drives the running app until each ad zone has shown its network's ad, with the library's
 * tracking events as the signal. One tracker, added once per process to the Trackings instance,
 * records each event as "adType bannerID action" in a shared list. That list and StandInServer's
 * requests are cleared before each test. The banner test checks that the expected ad view is on
 * screen after setupAdContainer. The interstitial and video tests wait for CLOSED events and check
 * the VIEWED events.
 */
package com.solvavex.mhcrosspromo;

import static com.solvavex.mhcrosspromo.CrossPromoTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.trackings.Trackings;
import com.solvavex.mhcrosspromo.trackings.interfaces.ITracking;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.RunningApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The zones the promo data hands to an ad network: each network's ad is loaded and shown through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {

    /**
     * Static, so the single tracker, which outlives each test instance, writes into the list that
     * the current test reads.
     */
    static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Guards against adding a second tracker when another test runs in the same process, which
     * would record each event twice.
     */
    static boolean listening;

    @Before
    public void setUp() {
        StandInServer.start().clear();
        tracked.clear();
        if (!listening) {
            // what the library tracks also goes to the trackers added to it; Trackings is one for the process
            listening = true;
            Trackings.getInstance().addAnalytics(new ITracking() {
                @Override
                public void trackEvent(TrackerEvent.EventAction action, TrackerEvent event) {
                    tracked.add(event.adType + " " + event.bannerID + " " + action);
                }

                @Override
                public void trackException(Exception exception) {
                }
            });
        }
    }

    @Test
    public void theGameRoundsBannerZonesShowAdMobAppLovinAndFanBanners() {
        RunningApp app = RunningApp.returning();
        until(app, () -> CrossPromoTest.shownBanner(app));
        ViewGroup container = (ViewGroup) app.view(R.id.adContainer);
        Fragment menu = app.activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer);
        // Each row holds the zone name, the class name of the ad view expected and the tracking
        // entry that shows it was viewed.
        String[][] zones = {{"MOBILE_BANNER_IN_GAME_ROUND_1", "com.google.android.gms.ads.AdView", "ADMOB admob_banner VIEWED"},
                {"MOBILE_BANNER_IN_GAME_ROUND_2", "com.applovin.adview.AppLovinAdView", "APPLOVIN applovin_banner VIEWED"},
                {"MOBILE_BANNER_IN_GAME_ROUND_3", "com.facebook.ads.AdView", "FAN fan_banner VIEWED"}};
        for (String[] zone : zones) {
            // as GameFragment sets up its round's banner
            app.activity.setupAdContainer(container, zone[0], menu);
            // Returning null keeps until polling; true ends the wait once the view event is
            // tracked.
            until(app, () -> tracked.contains(zone[2]) ? true : null);
            // Matching is on the exact class name, so a subclass of the expected view would not
            // match.
            View ad = CrossPromoTest.find(container, View.class, v -> v.getClass().getName().equals(zone[1]));
            assertTrue(zone[0], ad != null && RunningApp.onScreen(ad));
        }
    }

    @Test
    public void theInterstitialZonesShowAdMobAppLovinChartboostAndFanInterstitials() {
        RunningApp app = RunningApp.returning();
        // The test does nothing before this wait, so these two interstitials come up during the
        // app's start; only their close is awaited.
        until(app, () -> tracked.contains("ADMOB admob_interstitial CLOSED")
                && tracked.contains("APPLOVIN applovin_interstitial CLOSED") ? true : null);
        app.click(R.id.btnMoreGames);
        until(app, () -> tracked.contains("CHARTBOOST chartboost_interstitial CLOSED") ? true : null);
        // as the magic store's close button does
        app.activity.setupInterstitialAd("MOBILE_INTERSTITIAL_AFTER_SHOP_CLOSED");
        until(app, () -> tracked.contains("FAN fan_interstitial CLOSED") ? true : null);

        for (String ad : new String[] {"ADMOB admob_interstitial", "APPLOVIN applovin_interstitial",
                "CHARTBOOST chartboost_interstitial", "FAN fan_interstitial"}) {
            // A frequency of exactly 1 checks each interstitial was viewed once; indexOf compares
            // first occurrences, so VIEWED must come before CLOSED.
            assertEquals(ad, 1, Collections.frequency(tracked, ad + " VIEWED"));
            assertTrue(ad, tracked.indexOf(ad + " VIEWED") < tracked.indexOf(ad + " CLOSED"));
        }
    }

    @Test
    public void theVideoZonesPlayAdMobAndAppLovinVideosThrough() {
        RunningApp app = RunningApp.returning();
        // as the cooldown shows its interstitial
        app.activity.setupInterstitialAd("MOBILE_INTERSTITIAL_IN_COOLDOWN_WIN");
        app.activity.setupInterstitialAd("MOBILE_INTERSTITIAL_IN_COOLDOWN_LOST");
        // Both zones are set up before waiting, so the two videos may finish in either order; only
        // that both closed and were viewed is checked.
        until(app, () -> tracked.contains("ADMOB admob_video CLOSED") && tracked.contains("APPLOVIN applovin_video CLOSED") ? true : null);
        assertTrue(tracked.toString(), tracked.contains("ADMOB admob_video VIEWED"));
        assertTrue(tracked.toString(), tracked.contains("APPLOVIN applovin_video VIEWED"));
    }
}
