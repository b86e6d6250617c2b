/*
 * Handles app-level events at the head of a queue: app exit, video ads, the between-round ads and
 * the tourney win and lose interstitials. It returns true for each of these, so NavManager treats
 * them as done. For any other event it returns false, and the queue falls through to the stack
 * rules. Tourney handlers subclass it and call it as their fallback.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.Node;
import com.solvavex.solitaire.navigation.TransitionQueue;

import net.zenvevik.android.utils.Logger;

public class AppEventHandler extends EventHandler {

    @Override
    public boolean onEvent(TransitionQueue top, NavManager navManagaer) {
        // An empty queue gives a null head, and a switch on a null enum throws
        // NullPointerException.
        switch (top.peek()) {
            case app_exit :
            	// The tourney wait starts only when a game has started, but app_exit counts as
            	// handled either way.
            	if(navManagaer.mainActivity.isGameStarted())
            		navManagaer.mainActivity.startTourneyWait();

                return true;

			case video_ad_win:
			case video_ad_lose:
				Node node = NavDef.getNode(top.peek());
				boolean videoShown = false;

				boolean eventValid = true;
				if(node != null && !node.isValid(navManagaer))
					eventValid = false;

				// Only the node's validity is logged here; the event counts as handled whatever
				// the result.
				Logger.d(top.peek() + " videoShown " + videoShown + " event valid " + eventValid);
				return true;
            case round_1_ad:
				node = NavDef.getNode(top.peek());
				if(node != null && !node.isValid(navManagaer)) {
				}
				// Sets up the ads shown between rounds, with 1 as the round number.
				navManagaer.mainActivity.setupAdsBetweenRounds(navManagaer.mainActivity, 1);
            	return true;

            case round_2_ad:
				node = NavDef.getNode(top.peek());
				if(node != null && !node.isValid(navManagaer)) {
				}
				navManagaer.mainActivity.setupAdsBetweenRounds(navManagaer.mainActivity, 2);
            	return true;

            case tourney_win_ad:

				// Looks up the interstitial zone for the tourney-win placement and sets up that
				// ad.
				String zone = navManagaer.mainActivity.getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.TOURNEY_WIN);
            	navManagaer.mainActivity.setupInterstitialAd(zone);

            	return true;

            case tourney_lose_ad:

				String zoneName = navManagaer.mainActivity.getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.TOURNEY_LOSE);
				navManagaer.mainActivity.setupInterstitialAd(zoneName);
            	return true;
        }

        // False lets NavManager push the queue, or apply its finish rule.
        return false;
    }

}
