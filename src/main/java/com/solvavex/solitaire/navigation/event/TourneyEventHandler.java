/*
 * Handles tourney flow events and passes all others to AppEventHandler. tourney_flow, and its
 * world tour form, builds a queue of pre-tourney events and hands it straight to NavManager.
 * tourney_start begins a tourney and posts the tutorial, tree and game queue. Forfeit resets
 * navigation. Finish picks a result flow by win, FTUE step and world tour, then posts it with the
 * loop flow appended.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.build.custom.dimension.StringArrayDimension;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.NavDef.Event;
import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.TransitionQueue;
import com.solvavex.solitaire.ui.modals.SharingFragment;

public class TourneyEventHandler extends AppEventHandler {

    @Override
    public boolean onEvent(TransitionQueue top, NavManager navManagaer) {
        // Stays null unless the world tour case sets it; the fall-through case uses that to choose
        // its queue.
        TransitionQueue event = null;
        switch (top.peek()) {
			case tourney_flow_wt:
				navManagaer.mainActivity.setWorldTour(true);
				// Events are enum constants, so setArgs changes state seen everywhere the map
				// event is used.
				Event.standard_map_wt.setArgs(Event.tourney_flow_wt.getArgs());
				// falls through to tourney_flow with the world tour map as the queue
				event = new TransitionQueue(Event.standard_map_wt);
            case tourney_flow: {
                // The tourney wait is cleared only when there can be no cooldown and no tourney is
                // available.
                if (!navManagaer.mainActivity.canHaveCooldown() && !navManagaer.mainActivity.getTourneyHelper().isTourneyAvailable()) {
                    navManagaer.mainActivity.getTourneyHelper().clearWait();
                }
                navManagaer.clearAll();
                if(event == null)
                	event = new TransitionQueue(
                            Event.nagging, Event.store_sale,
                            Event.free_magic_daily, Event.free_magic_invite,
                            Event.cooldown, Event.tourney_start);

                // Called directly rather than posted, so the new queue is handled before this
                // returns. Returning true keeps the outer one-event queue from being pushed.
                navManagaer.onNavigationEvent(new NavEvent(this, event));
                return true;

            }

            case tourney_start: {
                navManagaer.mainActivity.clearAll();
                navManagaer.mainActivity.startNewTourney();

                TransitionQueue q = new  TransitionQueue(
                        Event.tutorial_tourney,
                        Event.tourney_tree,
                        Event.game);

                NavManager.post(new NavEvent(this, q));
                return true;
            }

            case tourney_forfeit :
            	navManagaer.mainActivity.tourneyFinished(false);
                navManagaer.init();
                return true;

			case tourney_finish:

                // A missing game result counts as a loss.
                GameResultEvent gre = navManagaer.mainActivity.getGameResult();
				boolean win = (gre != null && gre.isTourneyWin());

                // Round and FTUE step are read before the fragments and stack are cleared; the
                // round goes into the share arguments.
                int round = navManagaer.mainActivity.getCurrentTourney().getRound();
			    navManagaer.mainActivity.tourneyFinished(win);

				int step = navManagaer.mainActivity.getFtueStepHelper().getStep();
				navManagaer.clearAll();
				navManagaer.getStack().clear();

				boolean isWorldTour = navManagaer.mainActivity.getTourneyHelper().getSelectedCity() > 0;
                StringArrayDimension flow = isWorldTour? NavDef.FLOW_TOURNEY_WT_END_WIN : NavDef.FLOW_TOURNEY_END_WIN;
				StringArrayDimension lose = NavDef.FLOW_TOURNEY_END_LOSE;
				// The FTUE flows override both others up to step 3. For example, step 2 with a
				// loss gives FTUE_FIRST_GAME_END_LOSE, and step 5 with a world tour win gives
				// WT_END_WIN.
				if(step <= 3) {
                    flow = NavDef.FLOW_TOURNEY_FTUE_FIRST_GAME_END_WIN;
					lose = NavDef.FLOW_TOURNEY_FTUE_FIRST_GAME_END_LOSE;
                }

				if(!win)
                    flow = lose;

				Event[] array = Event.fromArray(flow.getArray());
				setEventParams(array, win, round);
                NavEvent navEvent = new NavEvent(this, array);

				Event[] loop = Event.fromArray(NavDef.FLOW_TOURNEY_LOOP.getArray());
				navEvent.add(loop);

				// An empty result flow posts nothing, not even the loop, and resets navigation
				// instead.
				if(array.length != 0)
					NavManager.post(navEvent);
				else
					navManagaer.init();

				return true;
		}

		return super.onEvent(top, navManagaer);
    }

    /**
     * Sets the share arguments from the result on every share entry. Because share is an enum
     * constant, this changes it globally. Returns the same array.
     */
    public Event[] setEventParams(Event[] eventList, boolean playerWin, int roundNumber) {
        for (Event e : eventList) {
            if (Event.share.equals(e))
                e.setArgs(SharingFragment.getArgs(playerWin, roundNumber));
        }
        return eventList;
    }
}
