/*
 * Counts AI actions by kind and turns the counts into total play time, pricing each kind at the
 * AiLevel's per-action milliseconds. Each FOUNDATION count also records the running total at that
 * moment, which builds a timeline of when cards reached the foundations. Totals are always
 * recomputed from counts times the current level's costs. Changing the level therefore re-prices
 * the same counts, which is what AiPlayTimingResult relies on.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.solitaire.game.Shuffle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AiPlayTiming {

	/**
	 * Indexed by TimedAction ordinal, and every access goes through ordinal().
	 */
	private int[] timeTable = new int[TimedAction.values().length];
	/**
	 * reset only zeroes the counts, so entries already in this list remain.
	 */
	private List<Float> foundationTimings = new ArrayList<>();
	private AiLevel aiLevel;
	private Shuffle shuffle;

	public void setShuffle(Shuffle s) {
		shuffle = s;
	}

	public AiLevel getAiLevel() {
		return aiLevel;
	}

	public int[] getTimeTable() {
		return timeTable;
	}

	protected AiPlayTiming setTimeTable(int[] timeTable) {
		this.timeTable = timeTable;
		return this;
	}

	public AiPlayTiming(int level) {
		reset();
		aiLevel = new AiLevel(level);
	}

	public void reset() {
		for (int i = 0; i < timeTable.length; i++) {
			timeTable[i] = 0;
		}
	}

	/**
	 * The count is incremented before the total is taken, so the recorded foundation time includes
	 * this move. Example at level 1 with PILE=1 and BASE=2: a foundation move records 2000 + 200 +
	 * 1000 = 3200.
	 */
	public int addTime(TimedAction t) {
		timeTable[t.ordinal()]++;
		if (t == TimedAction.FOUNDATION) {
			addFoundationTime(getTotalTime());
		}
		return getTime(t);
	}

	protected AiPlayTiming addFoundationTime(float time) {
		foundationTimings.add(time);
		return this;
	}

	protected List<Float> getFoundationTimings() {
		return foundationTimings;
	}

	public float getTotalTime() {
		return getTotalTime(timeTable);
	}

	/**
	 * Takes any count table, so a saved snapshot of counts can be priced at whatever level aiLevel
	 * currently holds.
	 */
	protected float getTotalTime(int[] table) {
		final int flipTime = table[TimedAction.FLIP.ordinal()] * getTime(TimedAction.FLIP);
		final int pileTime = table[TimedAction.PILE.ordinal()] * getTime(TimedAction.PILE);
		final int foundationTime = table[TimedAction.FOUNDATION.ordinal()] * getTime(TimedAction.FOUNDATION);
		final int cardCheckTime = table[TimedAction.CARDCHECK.ordinal()] * getTime(TimedAction.CARDCHECK);
		final int baseDelay = table[TimedAction.BASE.ordinal()] * getTime(TimedAction.BASE);
		return flipTime + pileTime + foundationTime + cardCheckTime + baseDelay;
	}

	/**
	 * BASE always costs getBaseDelay, 100, whatever the level.
	 */
	public int getTime(TimedAction action) {
		final int flipTime;
		switch (action) {
			case FLIP:
				flipTime = aiLevel.getFlipTime();
				break;
			case PILE:
				flipTime = aiLevel.getPileMoveTime();
				break;
			case FOUNDATION:
				flipTime = aiLevel.getFoundationMoveTime();
				break;
			case CARDCHECK:
				flipTime = aiLevel.getCheckCardTime();
				break;
			case BASE:
				flipTime = aiLevel.getBaseDelay();
				break;
			default:
				flipTime = 0;
				break;
		}
		return flipTime;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (shuffle != null) {
			sb.append(String.format(Locale.US, " %d ", shuffle.getShuffle()));
		}
		return sb.append(String.format(Locale.US, " %d ", timeTable[TimedAction.FLIP.ordinal()]))
		         .append(String.format(Locale.US, " %d ", timeTable[TimedAction.PILE.ordinal()]))
		         .append(String.format(Locale.US, " %d ", timeTable[TimedAction.FOUNDATION.ordinal()]))
		         .append(String.format(Locale.US, " %d ", timeTable[TimedAction.CARDCHECK.ordinal()]))
		         .append(String.format(Locale.US, " %d ", timeTable[TimedAction.BASE.ordinal()]))
		         .append(String.format(Locale.US, " %.2f ", getTotalTime() / 1000f)).toString();
	}

	public enum TimedAction {
		FLIP, PILE, FOUNDATION, CARDCHECK, BASE
	}

}
