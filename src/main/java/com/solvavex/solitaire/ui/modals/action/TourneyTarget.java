/*
 * Adds the shared list of player view adapters that the player actions fill and read.
 */
package com.solvavex.solitaire.ui.modals.action;

import com.solvavex.solitaire.gameboard.PlayerViewAdapter;

import java.util.List;

public interface TourneyTarget extends Target {
	List<PlayerViewAdapter> getPlayerViewAdapters();

	void setPlayerViewAdapters(List<PlayerViewAdapter> playerViewAdapters);
}
