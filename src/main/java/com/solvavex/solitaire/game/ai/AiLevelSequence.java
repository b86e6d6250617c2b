/*
 * Keeps a user's saved level and a three-slot list of AI level estimates in that user's
 * SharedPreferences. Estimates are stored as a comma-separated string, and a slot value of 0 means
 * the slot is empty. onAiEstimate fills the first empty slot and saves the list. It then returns
 * the average once all slots are filled, and otherwise the most recent estimate. Each read
 * re-parses the stored string, so every method sees what was last committed.
 */
package com.solvavex.solitaire.game.ai;

import android.content.SharedPreferences;

import com.solvavex.solitaire.models.User;

import java.util.StringTokenizer;

public class AiLevelSequence {

	public static final String PREF_USER_LEVEL = "level_old";
	public static final String PREF_AI_ESTIMATE = "ai_estimates";
	public static final int AI_ESTIMATES = 3;

	private User user;

	public AiLevelSequence(User user) {
		this.user = user;
	}

	private SharedPreferences getSharedPrefs() {
		return user.getSharedPrefs();
	}

	public void saveLevel(int level) {
		SharedPreferences prefs = getSharedPrefs();
		// The level is clamped before storing, and commit writes synchronously.
		prefs.edit().putInt(PREF_USER_LEVEL, AiLevel.checkLevel(level)).commit();
	}

	public int savedLevel() {
		return getSharedPrefs().getInt(PREF_USER_LEVEL, AiLevel.DEFAULT);
	}

	public boolean hasSavedLevel() {
		return getSharedPrefs().contains(PREF_USER_LEVEL);
	}

	/**
	 * Reads exactly AI_ESTIMATES entries, so the array must be at least that long. For example,
	 * {20,25,0} is written as "20,25,0," with a trailing comma.
	 */
	public void saveEstimates(int[] aiEstimates) {
		SharedPreferences prefs = getSharedPrefs();
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < AI_ESTIMATES; i++) {
			str.append(aiEstimates[i]).append(",");
		}
		prefs.edit().putString(PREF_AI_ESTIMATE, str.toString()).commit();
	}

	/**
	 * A missing or short string leaves the remaining slots at 0. StringTokenizer skips the
	 * trailing comma, and a non-numeric token makes parseInt throw NumberFormatException.
	 */
	public int[] getEstimates() {
		String savedString = getSharedPrefs().getString(PREF_AI_ESTIMATE, "");
		StringTokenizer st = new StringTokenizer(savedString, ",");
		int[] estimates = new int[AI_ESTIMATES];
		for (int i = 0; i < estimates.length; ++i) {
			if (st.hasMoreTokens()) {
				estimates[i] = Integer.parseInt(st.nextToken());
			}
		}
		return estimates;
	}

	/**
	 * Example: stored {20,25,0} and next level 30 becomes {20,25,30}, which is finished, so the
	 * result is 75 / 3 = 25. Once all slots are filled, the new value finds no empty slot and is
	 * not stored.
	 */
	public int onAiEstimate(int nextAiLevel) {
		int[] ai_levels = getEstimates();
		for (int i = 0; i < AI_ESTIMATES; i++) {
			if (ai_levels[i] == 0) {
				ai_levels[i] = nextAiLevel;
				break;
			}
		}
		saveEstimates(ai_levels);
		return isFinished(ai_levels) ? getAverageEstimate(ai_levels) : getLastEstimate(ai_levels);
	}

	public int getLastEstimate() {
		return getLastEstimate(null);
	}

	/**
	 * Scans from the end and returns the last non-zero slot, or DEFAULT when every slot is empty.
	 */
	private int getLastEstimate(int[] ai_levels) {
		if (ai_levels == null) {
			ai_levels = getEstimates();
		}
		for (int i = ai_levels.length - 1; i >= 0; i--) {
			if (ai_levels[i] != 0) {
				return ai_levels[i];
			}
		}
		return AiLevel.DEFAULT;
	}

	private int getMinEstimate() {
		return getMinEstimate(null);
	}

	private int getAverageEstimate() {
		return getAverageEstimate(null);
	}

	private int getAverageEstimate(int[] ai_levels) {
		int sum = 0;
		if (ai_levels == null) {
			ai_levels = getEstimates();
		}
		for (int i : ai_levels) {
			sum += i;
		}
		// Uses integer division over all slots, including any zeros. For example, {20,25,0} gives
		// 45 / 3 = 15.
		return sum != 0 ? sum / ai_levels.length : AiLevel.DEFAULT;
	}

	private int getMinEstimate(int[] ai_levels) {
		int min = 100;
		if (ai_levels == null) {
			ai_levels = getEstimates();
		}
		for (int i : ai_levels) {
			if (i != 0 && i < min) {
				min = i;
			}
		}
		// 100 acts as the starting bound. If no non-zero slot is below it, DEFAULT is returned
		// instead.
		return min != 100 ? min : AiLevel.DEFAULT;
	}

	public boolean isFinished() {
		return isFinished(null);
	}

	private boolean isFinished(int[] ai_levels) {
		if (ai_levels == null) {
			ai_levels = getEstimates();
		}
		for (int i : ai_levels) {
			if (i == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the index of the first empty slot, or the last index when all slots are full.
	 */
	public int getCurrentEstimateIndex() {
		int[] ai_levels = getEstimates();
		for (int i = 0; i < ai_levels.length; i++) {
			if (ai_levels[i] == 0) {
				return i;
			}
		}
		return ai_levels.length - 1;
	}
}
