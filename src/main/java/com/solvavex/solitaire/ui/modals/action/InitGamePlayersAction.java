/*
 * Fills the player slots after a game. It sorts the game's boards with the knockout position sort.
 * It then binds each board, in that order, to a slot view taken from the last id in
 * OPPONENT_RES_IDS downwards, and sets each slot's position, ribbon, medal and Facebook-dependent
 * view. Slots left over are hidden before the target is told the action is done. Adapters go into
 * the target's shared list.
 */
package com.solvavex.solitaire.ui.modals.action;

import android.view.View;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.MultipleOpponentRules;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.tourney.KnockoutRules;
import com.solvavex.solitaire.ui.anim.BaseAnimator;
import com.solvavex.solitaire.ui.anim.TourneyAnimator;

import java.util.ArrayList;
import java.util.List;

public class InitGamePlayersAction extends BaseAction {
	List<PlayerViewAdapter> playerViews = new ArrayList<>();
	private final TourneyTarget targetFragment;

	public InitGamePlayersAction(TourneyTarget targetFragment) {
		this.targetFragment = targetFragment;
	}

	@Override
	public void perform() {
		BaseAnimator animator = new TourneyAnimator(targetFragment.getAnimationOverlay());
		// k walks the slot ids from the end. The number of boards must not exceed the number of
		// slot ids.
		int k = MultipleOpponentRules.OPPONENT_RES_IDS.length - 1;
		int k_count = 0;
		boolean isConnectedWithFacebook = targetFragment.getNavManager().getAppUser().isFacebookConnected();

		List<SolitaireBoard> allPlayerBoards = targetFragment.getGameResultEvent().getGame().getAllPlayerBoards();
		KnockoutRules.sortBoardsByPosition(allPlayerBoards, false);
		for (SolitaireBoard board : allPlayerBoards) {
			View playerView = targetFragment.getView().findViewById(MultipleOpponentRules.OPPONENT_RES_IDS[k--]);
			PlayerViewAdapter playerViewAdapter = PlayerViewAdapter.get(
					playerView,
					board, (TextView) playerView.findViewById(R.id.txtName), animator, targetFragment.getNavManager().getCountryHelper());
			targetFragment.getPlayerViewAdapters().add(playerViewAdapter);
			// The first size-1 boards get positions 0, 1, 2 in order, and the last board gets 3.
			// With four boards that gives 0, 1, 2, 3. With three boards the check fails at k_count
			// 2, giving 0, 1, 3.
			int pos = 3;
			if (k_count < allPlayerBoards.size() - 1) {
				pos = k_count++;
			}
			playerViewAdapter.setPosition(pos, allPlayerBoards.size());
			playerViewAdapter.updateRibbon();
			playerViewAdapter.updateMedal();
			playerViewAdapter.updateView(isConnectedWithFacebook);
		}
		// k now points just below the last slot used. Every lower slot has no player and is
		// hidden.
		for (; k >= 0; k--) {
			targetFragment.getView().findViewById(MultipleOpponentRules.OPPONENT_RES_IDS[k]).setVisibility(View.GONE);
		}
		targetFragment.onActionFinished();
	}

	public List<PlayerViewAdapter> getPlayerViews() {
		return playerViews;
	}


}
