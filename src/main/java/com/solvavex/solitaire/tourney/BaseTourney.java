/*
 * Holds the shared state of a three-round tournament: the shuffles played in each round, the user
 * and opponents, the current round, and a bitmask of earned stars. Subclasses supply the round
 * limits, the round opponents and the first-round setup. setupNextRound drives the step to the
 * second round and the final match through overridable hooks.
 */
package com.solvavex.solitaire.tourney;

import android.content.Context;

import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.models.Player;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public abstract class BaseTourney {

	private final Shuffle[] shuffles;
	private Context context;
	List<Player> opponents;
	Player user;

	/**
	 * bit (round - 1) is set when the star for that round is earned
	 */
	private int starsMask;
	private int currentRound;
	private boolean aiSequence = false;

	public BaseTourney(Context context, Player user, Shuffle[] shuffles, boolean aiSequence, List<Player> opponents) {
		// Reads the first opponent for logging, so the opponents list must not be empty.
		Logger.d("New Tourney " + Arrays.toString(shuffles) + " countryIndex " + opponents.get(0).getCountry());
		this.context = context;
		this.shuffles = shuffles;
		this.opponents = opponents;
		this.user = user;

		setAiSequence(aiSequence);
		// Runs the subclass setup before that subclass's own field initializers and constructor
		// body.
		setupFirstRound();
	}

	protected abstract int getMinRound();

	public Player getUser() {
		return user;
	}

	public boolean isAiSequence() {
		return aiSequence;
	}

	public void setAiSequence(boolean aiSequence) {
		this.aiSequence = aiSequence;
	}

	public abstract int getMaxRound();

	public void setStarsForRound(int round, boolean set) {

		if (set) {
			// Round 2 sets bit 1, so starsMask gains 2; round numbers above 32 wrap, because int
			// shifts use only the low five bits.
			starsMask |= (1 << (round - 1));
		} else {
			starsMask &= ~(1 << (round - 1));
		}

	}

	public int getStarForRound(int round) {
		return (starsMask & (1 << (round - 1))) == 0 ? 0 : 1;
	}

	public int getStarsCount() {
		// Counts only rounds 1 to 3, so mask 5 (rounds 1 and 3) gives 2.
		return getStarForRound(1) + getStarForRound(2) + getStarForRound(3);
	}

	public int getRound() {
		// Clamps the stored round; for example, 0 with a minimum of 1 reads as 1.
		return Math.min(getMaxRound(), Math.max(getMinRound(), currentRound));
	}

	public void setRound(int round) {
		this.currentRound = round;
	}

	protected Context getContext() {
		return context;
	}

	protected Shuffle[] getShuffles() {
		return shuffles;
	}

	public Shuffle getCurrentShuffle() {
		// Shuffles are indexed by round minus one, so the array needs at least getMaxRound()
		// entries.
		return getShuffles()[getRound() - 1];
	}

	public abstract List<Player> getRoundOpponents();

	public List<Player> getOpponents() {
		return opponents;
	}

	public TourneyMatch getCurrentUserMatch() {
		throw new RuntimeException("not implemented");
	}

	public List<Player> getFirstRoundPlayers() {
		throw new RuntimeException("not implemented");
	}

	public boolean isWinnerInCurrentRound(Player player) {
		throw new RuntimeException("not implemented");
	}

	public List<Player> getSecondRoundPlayers() {
		throw new RuntimeException("not implemented");
	}

	public TourneyMatch getThirdRound() {
		throw new RuntimeException("not implemented");
	}

	public void removeOpponent(Player player) {
		throw new RuntimeException("not implemented");
	}

	/*
	 * final match is provided by derivative classes
	 */
	protected void setupFinalMatch() {
		throw new RuntimeException("not implemented");
	}

	protected void setupSecondRound() {
		throw new RuntimeException("not implemented");
	}

	protected abstract void setupFirstRound();

	/**
	 *
	 * @return true if there is a next round
	 */
	public boolean setupNextRound() {

		// Only triggers the next round's setup and leaves advancing currentRound to setRound;
		// reaching the base setupSecondRound or setupFinalMatch throws RuntimeException.
		if (getRound() == TourneyRound.FIRST.getNumber()) {
			setupSecondRound();
			return true;
		}
		if (getRound() == TourneyRound.SECOND.getNumber()) {
			setupFinalMatch();
			return true;
		}

		return false;
	}

}
