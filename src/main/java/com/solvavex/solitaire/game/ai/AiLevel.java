/*
 * Turns an AI level into per-action timings in milliseconds, and offers static helpers that move
 * levels around. Each instance holds one level. The four timing getters look up a table entry for
 * that level, then multiply it by a per-action factor and by 1000. The static helpers do four
 * things: clamp levels to MIN_LEVEL..MAX_LEVEL, apply per-round offsets taken from AiModifier,
 * return the level change after a win or loss, and blend a new estimate into the user's level.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;

import net.zenvevik.android.utils.Logger;

public class AiLevel {

	/**
	 * Also used by AiLevelSequence as the fallback when nothing has been saved.
	 */
	public static final int DEFAULT = 17;
	public static final int MAX_LEVEL = 100;
	public static final int MIN_LEVEL = 1;
	public static final int MAX_LEVEL_ESTIMATE = 50;

	private static final float CHECK_CARD_MULTIPLIER = 0.1f;
	private static final float FLIP_MULTIPLIER = 0.7f;
	private static final float FOUNDATION_MOVE_MULTIPLIER = 0.5f;
	private static final float PILE_MOVE_MULTIPLIER = 1.0f;

	/**
	 * Each table has 51 entries and is indexed directly by level. Index 0 is 0f and sits below
	 * MIN_LEVEL, while levels 51 to 100 fall past the end and are handled in getTiming.
	 */
	private static final float[] flipTimings_50 = new float[] {
			0f, 2.0f, 2.0f, 1.9f, 1.9f, 1.8f, 1.8f, 1.8f, 1.7f, 1.7f,
			1.7f, 1.6f, 1.6f, 1.6f, 1.5f, 1.5f, 1.5f, 1.4f, 1.4f, 1.4f,
			1.3f, 1.3f, 1.3f, 1.2f, 1.1f, 1.0f, 0.9f, 1.0f, 0.9f, 0.9f,
			0.8f, 0.8f, 0.8f, 0.8f, 0.7f, 0.7f, 0.7f, 0.7f, 0.6f, 0.6f,
			0.6f, 0.6f, 0.6f, 0.6f, 0.5f, 0.5f, 0.4f, 0.4f, 0.4f, 0.3f, 0.3f };
	private static final float[] pileMoveTimings_50 = new float[] {
			0f, 2.0f, 2.0f, 1.9f, 1.9f, 1.8f, 1.8f, 1.8f, 1.7f, 1.7f,
			1.7f, 1.6f, 1.6f, 1.6f, 1.5f, 1.5f, 1.5f, 1.4f, 1.4f, 1.4f,
			1.3f, 1.3f, 1.2f, 1.2f, 1.1f, 1.0f, 1.0f, 1.0f, 0.9f, 0.9f,
			0.8f, 0.8f, 0.7f, 0.7f, 0.7f, 0.7f, 0.6f, 0.6f, 0.6f, 0.6f, 0.6f,
			0.5f, 0.5f, 0.5f, 0.5f, 0.4f, 0.4f, 0.4f, 0.3f, 0.3f, 0.3f };
	private static final float[] foundationMoveTimings_50 = new float[] {
			0f, 2.0f, 2.0f, 1.9f, 1.9f, 1.8f, 1.8f, 1.8f, 1.7f, 1.7f,
			1.7f, 1.6f, 1.6f, 1.6f, 1.5f, 1.5f, 1.5f, 1.4f, 1.4f, 1.4f,
			1.3f, 1.3f, 1.2f, 1.2f, 1.1f, 1.0f, 1.0f, 1.0f, 0.9f, 0.9f,
			0.8f, 0.8f, 0.8f, 0.7f, 0.7f, 0.6f, 0.6f, 0.6f, 0.6f, 0.5f, 0.5f,
			0.5f, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, 0.3f, 0.3f, 0.3f, 0.3f };
	private static final float[] checkCardTimings_50 = new float[] {
			0f, 2.0f, 2.0f, 1.9f, 1.9f, 1.8f, 1.8f, 1.8f, 1.7f, 1.7f,
			1.7f, 1.6f, 1.6f, 1.6f, 1.5f, 1.5f, 1.5f, 1.4f, 1.4f, 1.4f,
			1.4f, 1.4f, 1.4f, 1.3f, 1.2f, 1.0f, 0.9f, 0.8f, 0.8f, 0.7f,
			0.6f, 0.5f, 0.5f, 0.5f, 0.4f, 0.4f, 0.4f, 0.3f, 0.3f, 0.3f,
			0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f };

	public static final IntegerDimension MODIFIER_FINAL_ESTIMATE = new IntegerDimension(DimensionId.ai_level, DimensionDef.IntegerKey.startingLevelAlteration);
	public static final IntegerDimension FIXED_FINAL_ESTIMATE = new IntegerDimension(DimensionId.ai_level, DimensionDef.IntegerKey.useDefaultValue);

	private int level;

	/**
	 * Stores the level as given, while setLevel clamps it. A level of 0 therefore reads the 0f
	 * entries, and a negative level would index outside the tables.
	 */
	public AiLevel(int level) {
		this.level = level;
	}

	public int getBaseDelay() {
		return 100;
	}

	private static int[] getRoundLevelModifier(boolean fixed) {
		return fixed ? AiModifier.getModifier().getRoundLevelModifierFixed() : AiModifier.getModifier().getRoundLevelModifier();
	}

	/**
	 * The round helpers differ only in which modifier slot they add. For example, with the S1A
	 * non-fixed offsets and level 17, thirdRound gives 17 + 12 = 29, which is then clamped.
	 */
	public static int firstRound(int level, boolean fixed) {
		return roundLevel(level, getRoundLevelModifier(fixed), 0);
	}

	public static int secondRound(int level, boolean fixed) {
		return roundLevel(level, getRoundLevelModifier(fixed), 1);
	}

	public static int thirdRound(int level, boolean fixed) {
		return roundLevel(level, getRoundLevelModifier(fixed), 2);
	}

	private static int roundLevel(int level, int[] modifier, int round) {
		return checkLevel(modifier[round] + level);
	}

	/**
	 * Example: 120 becomes 100, and -5 becomes 1.
	 */
	public static int checkLevel(int level) {
		return Math.max(Math.min(level, MAX_LEVEL), MIN_LEVEL);
	}

	public int getFlipTime() {
		return (int) (getTiming(this.level, flipTimings_50) * FLIP_MULTIPLIER * 1000);
	}

	public int getFoundationMoveTime() {
		return (int) (getTiming(this.level, foundationMoveTimings_50) * FOUNDATION_MOVE_MULTIPLIER * 1000);
	}

	/**
	 * Example: at level 1 the pile table gives 2.0, so the result is 2.0 * 1.0 * 1000 = 2000 ms.
	 */
	public int getPileMoveTime() {
		return (int) (getTiming(this.level, pileMoveTimings_50) * PILE_MOVE_MULTIPLIER * 1000);
	}

	public int getCheckCardTime() {
		return (int) (getTiming(this.level, checkCardTimings_50) * CHECK_CARD_MULTIPLIER * 1000);
	}

	/**
	 * Float division is used for the overflow factor. With a table length of 51, level 51 gives
	 * factor 1.0, level 60 gives 1 - 9/100 = 0.91, and level 100 gives 0.51. For example, the last
	 * flip entry 0.3 at level 60 becomes about 0.273.
	 */
	private float getTiming(int level, float[] table) {
		final float f;
		if (level < table.length) {
			f = table[level];
		} else {
			// beyond the table, shrink the last entry by 1% per extra level
			final float MODIFIER = 1f - ((level - table.length) / 100f);
			f = table[table.length - 1] * MODIFIER;
		}
		return f;
	}

	/**
	 * Returns a delta, not a level. With the base AiModifier values it is +1 after a player win
	 * and -2 after a loss, since neither shown subclass overrides these.
	 */
	public static int update(boolean playerWin) {
		return playerWin ? AiModifier.getModifier().getLevelChangeWin() : AiModifier.getModifier().getLevelChangeLose();
	}

	public AiLevel setLevel(int level) {
		this.level = checkLevel(level);
		return this;
	}

	public int level() {
		return level;
	}

	/**
	 * When the estimate is above the user level, only a fraction of the gap is added, and the cast
	 * truncates it. For example, user 20 and estimate 27 with factor 0.5 gives (int) 3.5 = 3, so
	 * the result is 23. An estimate at or below the user level is used directly after clamping.
	 */
	public static int estimated(int userLevel, int estimatedNextLevel) {
		if (estimatedNextLevel > userLevel) {
			return checkLevel((int) (Math.abs(estimatedNextLevel - userLevel) * AiModifier.getModifier().getModifierEstimate()) + userLevel);
		} else {
			return checkLevel(estimatedNextLevel);
		}
	}

	/**
	 * Calls setLevel on this instance for every level, so the instance is left at MAX_LEVEL
	 * afterwards.
	 */
	public void listAllTables() {
		for (int i = MIN_LEVEL; i <= MAX_LEVEL; i++) {
			setLevel(i);
			Logger.d(i + " flipTime " + getTiming(this.level, flipTimings_50) + " found " + getTiming(this.level, foundationMoveTimings_50) + " pile " + getTiming(this.level, pileMoveTimings_50) + " card " + getTiming(this.level, checkCardTimings_50));
		}
	}
}
