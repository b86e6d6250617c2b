/*
 * Fills the player slots before a round. It builds a fresh board for the tourney user and then for
 * each round opponent. Each board is bound to a slot view taken from the last id in
 * OPPONENT_RES_IDS downwards and added to the target's shared adapter list. Slots left over are
 * hidden, then the target is told the action is done.
 */
package com.solvavex.solitaire.ui.modals.action;

import android.view.View;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.MultipleOpponentRules;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.ui.anim.BaseAnimator;
import com.solvavex.solitaire.ui.anim.TourneyAnimator;

import java.util.ArrayList;
import java.util.List;

public class InitTourneyPlayersAction extends BaseAction {
	List<PlayerViewAdapter> playerViews = new ArrayList<>();
	private final TourneyTarget targetFragment;

	public InitTourneyPlayersAction(TourneyTarget targetFragment) {
		this.targetFragment = targetFragment;
	}

	@Override
	public void perform() {
		BaseAnimator animator = new TourneyAnimator(targetFragment.getAnimationOverlay());
		int k = MultipleOpponentRules.OPPONENT_RES_IDS.length - 1;
		boolean isConnectedWithFacebook = targetFragment.getNavManager().getAppUser().isFacebookConnected();

		ArrayList<Player> players = new ArrayList<>();
		// The user is added first, so the user always takes the last slot id and the opponents
		// fill the slots below it.
		players.add(targetFragment.getNavManager().getCurrentTourney().getUser());
		players.addAll(targetFragment.getNavManager().getCurrentTourney().getRoundOpponents());

		for (Player player : players) {
			SolitaireBoard solitaireBoard = new SolitaireBoard(player);
			View playerView = targetFragment.getView().findViewById(MultipleOpponentRules.OPPONENT_RES_IDS[k--]);
			PlayerViewAdapter playerViewAdapter = PlayerViewAdapter.get(
					playerView,
					solitaireBoard, (TextView) playerView.findViewById(R.id.txtName), animator, targetFragment.getNavManager().getCountryHelper());
			targetFragment.getPlayerViewAdapters().add(playerViewAdapter);
			// Every slot gets position -1 rather than a rank. Unlike the game result version, no
			// ribbon or medal is updated here.
			playerViewAdapter.setPosition(-1, players.size());
			playerViewAdapter.updateView(isConnectedWithFacebook);
		}
		// Slots below the last one used have no player and are hidden.
		for (; k >= 0; k--) {
			targetFragment.getView().findViewById(MultipleOpponentRules.OPPONENT_RES_IDS[k]).setVisibility(View.GONE);
		}
		targetFragment.onActionFinished();
	}

	public List<PlayerViewAdapter> getPlayerViews() {
		return playerViews;
	}
}
