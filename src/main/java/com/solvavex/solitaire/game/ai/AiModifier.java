/*
 * Supplies tuning values for AI levels. These are the level step after a win or loss, the factor
 * used to blend estimates, and the per-round level offsets that each subclass must define.
 * getModifier picks one subclass from the release configuration on first use, and every later call
 * returns that same instance.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.build.ReleaseConfig;
import com.solvavex.build.custom.dimension.IntegerDimension;

public abstract class AiModifier {

	private static final float MODIFIER_ESTIMATE = 0.5f;

	private static final int LEVEL_CHANGE_WIN = 1;
	private static final int LEVEL_CHANGE_LOSE = -2;

	public int getLevelChangeWin() {
		return LEVEL_CHANGE_WIN;
	}
	public int getLevelChangeLose() {
		return LEVEL_CHANGE_LOSE;
	}
	public abstract int[] getRoundLevelModifier();
	public abstract int[] getRoundLevelModifierFixed();
	public float getModifierEstimate() {
		return MODIFIER_ESTIMATE;
	}
    /**
     * Defaults to an empty array, and AiModifierSLive overrides it.
     */
    public IntegerDimension[] getInitialOpponentModifier() {
        return new IntegerDimension[0];
    }

	private static AiModifier instance;

	public static AiModifier getModifier() {
		if (instance == null) {
			instance = ReleaseConfig.isS1A() ? new AiModifierS1A() : new AiModifierSLive();
		}
		return instance;
	}
}
