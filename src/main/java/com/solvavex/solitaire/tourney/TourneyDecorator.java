/*
 * Supplies the preference key for the next tourney through an overridable getter.
 */
package com.solvavex.solitaire.tourney;

public class TourneyDecorator {

    public static final String PREF_NEXT_TOURNEY = "next_tourney";


    public TourneyDecorator(){

    }


    protected String getNextTourneyPref(){
        return PREF_NEXT_TOURNEY;
    }
}
