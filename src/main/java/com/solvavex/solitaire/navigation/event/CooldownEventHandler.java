/*
 * Adds a special rule for finish events on top of the tourney handling.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.TransitionQueue;

public class CooldownEventHandler extends TourneyEventHandler {

	@Override
	public boolean onEvent(TransitionQueue top, NavManager navManagaer) {

        if(top.peek() == NavDef.Event.finish)
        {
            // If a tourney is available, finish goes to the parent handlers, which return false so
            // NavManager pops. Otherwise navigation is reset, and true stops NavManager from
            // popping.
            if(navManagaer.mainActivity.getTourneyHelper().isTourneyAvailable())
                return super.onEvent(top, navManagaer);
            navManagaer.init();
            return true;
        }
		return super.onEvent(top, navManagaer);
	}

}
