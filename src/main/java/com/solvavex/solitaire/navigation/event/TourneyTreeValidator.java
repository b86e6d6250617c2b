/*
 * Allows the tourney tree only when the FTUE step is at least 3, a tourney has started and its
 * round equals the first round's number.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.tourney.TourneyRound;

public class TourneyTreeValidator implements EventValidator {

    @Override
    public boolean valid(NavManager navManager) {
        // The checks short-circuit, so the current tourney is only read after isTourneyStarted
        // passes.
        return navManager.mainActivity.getFtueStepHelper().getStep() >= 3 &&
                navManager.mainActivity.getTourneyHelper().isTourneyStarted() &&
                navManager.mainActivity.getCurrentTourney().getRound() == TourneyRound.FIRST.getNumber();
    }

}
