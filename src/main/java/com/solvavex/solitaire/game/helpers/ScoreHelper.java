/*
 * Computes the points a board earns for one player action in a game shared by several boards. Only
 * moves onto a foundation score: one base point, one more if no other board has that foundation
 * built as high or higher, and a win bonus when the board's checkWin passes.
 */
package com.solvavex.solitaire.game.helpers;

import com.solvavex.solitaire.game.ActionScore;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;

public class ScoreHelper {


	public static final int SCORE_MOVE_TO_FOUNDATION = 1;
	public static final int SCORE_FIRST_BONUS = 1;
	public static final int SCORE_GAME_WIN = 50;

	Game game;

	public ScoreHelper(Game game) {
		this.game = game;
	}

	public ActionScore getScoreForAction(SolitaireBoard boardThatScored, PlayerAction action) {
		ActionScore score = new ActionScore();

		if (action.getTargetContainer() instanceof Foundation) {
			Foundation targetFoundation = (Foundation) action.getTargetContainer();
			score.basePoints += SCORE_MOVE_TO_FOUNDATION;

			boolean wasOpScoredFirst = false;
			for (SolitaireBoard board : game.getAllPlayerBoards()) {
				if (board != boardThatScored) {
					//check that opponent didn't score this already
					Foundation opFoundation = board.getFoundations().get(targetFoundation.getFoundationIndex());

					// Compares against the same foundation index on each other board. Example: the
					// scorer's top card has value 5; an opponent at 5 or more cancels the first
					// bonus, while an opponent at 4 or empty leaves it.
					if (!opFoundation.isEmpty() && opFoundation.peekTopCard().getValue().intValue >= targetFoundation.peekTopCard().getValue().intValue)
						wasOpScoredFirst = true;
				}
			}

			if (!wasOpScoredFirst)
				score.bonusPoints += SCORE_FIRST_BONUS;

			if (boardThatScored.checkWin())
				score.winBonus += SCORE_GAME_WIN;
		}
		return score;
	}
}
