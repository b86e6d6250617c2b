/*
 * Estimates which AI level matches a measured play time. While a run is recorded, it saves a copy
 * of the count table each time a card reaches a foundation. Afterwards it re-prices either the
 * whole run or the snapshot for a given card count at every level from MIN_LEVEL to MAX_LEVEL, and
 * picks the level whose total is nearest. The search sets the shared AiLevel at each step, leaving
 * it at MAX_LEVEL.
 */
package com.solvavex.solitaire.game.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AiPlayTimingResult extends AiPlayTiming {

	/**
	 * Entry k holds the counts at the moment the (k+1)th card reached a foundation.
	 */
	List<int[]> foundationTables = new ArrayList<int[]>();

	public AiPlayTimingResult(int level) {
		super(level);
	}

	@Override
	protected AiPlayTiming addFoundationTime(float time) {
		// snapshot of the action counts at the moment each card reached a foundation
		foundationTables.add(Arrays.copyOf(getTimeTable(), getTimeTable().length));
		return super.addFoundationTime(time);
	}

	protected AiPlayTimingResult setAiLevel(int level) {
		getAiLevel().setLevel(level);
		return this;
	}

	protected List<int[]> getFoundationTables() {
		return foundationTables;
	}

	/**
	 * Time arguments are compared directly with totals, which are in milliseconds. Below 52 cards,
	 * the snapshot for cardsSent is used, so cardsSent must be between 1 and the number of
	 * snapshots, or get throws IndexOutOfBoundsException.
	 */
	public int getEstimatedAiLevel(float gameTime, int cardsSent, float lastCardTime) {
		final int estimatedLevel;
		if (cardsSent < 52) {
			estimatedLevel = findClosestFoundationTiming(lastCardTime, cardsSent);
		} else {
			estimatedLevel = findClosest4KLevel(gameTime);
		}
		return estimatedLevel;
	}

	private int findClosest4KLevel(float timeSecs) {
		float minDiff = Float.MAX_VALUE;
		int bestLevel = AiLevel.MIN_LEVEL;
		for (int level = AiLevel.MIN_LEVEL; level <= AiLevel.MAX_LEVEL; level++) {
			float diff = Math.abs(setAiLevel(level).getTotalTime() - timeSecs);
			// The strict comparison keeps the lower level when two levels are equally close.
			if (diff < minDiff) {
				minDiff = diff;
				bestLevel = level;
			}
		}
		return bestLevel;
	}

	private int findClosestFoundationTiming(float timeSecs, int cardsSent) {
		float minDiff = Float.MAX_VALUE;
		int bestLevel = AiLevel.MIN_LEVEL;
		for (int level = AiLevel.MIN_LEVEL; level <= AiLevel.MAX_LEVEL; level++) {
			// Prices the counts as they stood when the cardsSent-th card landed, rather than the
			// whole run.
			float diff = Math.abs(setAiLevel(level).getTotalTime(getFoundationTables().get(cardsSent - 1)) - timeSecs);
			if (diff < minDiff) {
				minDiff = diff;
				bestLevel = level;
			}
		}
		return bestLevel;
	}
}
