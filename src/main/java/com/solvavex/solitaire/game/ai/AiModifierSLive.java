/*
 * Round offsets for the live configuration. Round one adds 0, and each later round adds a further
 * per-round progression read from an IntegerDimension, while the fixed variant uses 0, 1 and 2.
 * The class also exposes three IntegerDimensions for the first, second and third opponent levels,
 * returned through getInitialOpponentModifier in round order.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;

public class AiModifierSLive extends AiModifier {

	private static final int ROUND_1_LEVEL_MODIFIER = 0;
	private static final IntegerDimension AI_LEVEL_PROGRESSION = new IntegerDimension(DimensionId.roundLevelModifier, DimensionDef.IntegerKey.aiLevelProgressionPerRound);
	/**
	 * These are static final ints, so the dimension value is read once, when the class is
	 * initialized. AI_LEVEL_PROGRESSION must be declared above them so it is already set when
	 * get() runs. For example, a progression of 3 gives offsets {0, 3, 6}.
	 */
	private static final int ROUND_2_LEVEL_MODIFIER = AI_LEVEL_PROGRESSION.get() + ROUND_1_LEVEL_MODIFIER;
	private static final int ROUND_3_LEVEL_MODIFIER = ROUND_2_LEVEL_MODIFIER + AI_LEVEL_PROGRESSION.get();

	public static final IntegerDimension FIRST_AI_LEVEL = new IntegerDimension(DimensionId.initialOpponentLevelModifier, DimensionDef.IntegerKey.firstAiLevel);
	public static final IntegerDimension SECOND_AI_LEVEL = new IntegerDimension(DimensionId.initialOpponentLevelModifier, DimensionDef.IntegerKey.secondAiLevel);
	public static final IntegerDimension THIRD_AI_LEVEL = new IntegerDimension(DimensionId.initialOpponentLevelModifier, DimensionDef.IntegerKey.thirdAiLevel);

	private static final int[] ROUND_LEVEL_MODIFIER = new int[] { ROUND_1_LEVEL_MODIFIER, ROUND_2_LEVEL_MODIFIER, ROUND_3_LEVEL_MODIFIER };
	private static final int[] ROUND_LEVEL_MODIFIER_FIXED = new int[] { 0, 1, 2 };
	private static final IntegerDimension[] OPPONENT_LEVEL_MODIFIER = new IntegerDimension[]{ FIRST_AI_LEVEL, SECOND_AI_LEVEL, THIRD_AI_LEVEL };

	@Override
	public int[] getRoundLevelModifier() {
		return ROUND_LEVEL_MODIFIER;
	}

	@Override
	public int[] getRoundLevelModifierFixed() {
		return ROUND_LEVEL_MODIFIER_FIXED;
	}
    @Override
    public IntegerDimension[] getInitialOpponentModifier() {
        return OPPONENT_LEVEL_MODIFIER;
    }
}
