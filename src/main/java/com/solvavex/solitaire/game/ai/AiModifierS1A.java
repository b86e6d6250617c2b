/*
 * Fixed offsets for one configuration: normal rounds shift the level by -3, +2 and +12, and fixed
 * rounds by -3, +2 and -3.
 */
package com.solvavex.solitaire.game.ai;

public class AiModifierS1A extends AiModifier {

	private static final int[] ROUND_LEVEL_MODIFIER = new int[] { -3, 2, 12 };
	private static final int[] ROUND_LEVEL_MODIFIER_FIXED = new int[] { -3, 2, -3 };

	@Override
	public int[] getRoundLevelModifier() {
		return ROUND_LEVEL_MODIFIER;
	}

	@Override
	public int[] getRoundLevelModifierFixed() {
		return ROUND_LEVEL_MODIFIER_FIXED;
	}

}
