/*
 * Overrides getNextTourneyPref so this TourneyDecorator subclass reports the World Tour key
 * next_tourney_wt; everything else is inherited.
 */
package com.solvavex.solitaire.worldtour;

import com.solvavex.solitaire.tourney.TourneyDecorator;

public class WorldTourDecorator extends TourneyDecorator
{
	public static final String PREF_NEXT_TOURNEY = "next_tourney_wt";
	@Override
	protected String getNextTourneyPref()
	{
		return PREF_NEXT_TOURNEY;
	}
}
