/*
 * Supplies the red-set drawables for a tutorial bubble. Like LimeBubble, it chooses the background
 * by the entity's direction and the arrow by isAbove alone. ABOVE gives the same id as the
 * fallback.
 */
package com.solvavex.solitaire.ui.views.ftue;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.ftue.FtueEntity;

public class RedBubble extends BubbleResource {

    public RedBubble(FtueEntity entity) {
        super(entity);
    }

    @Override
    public int getBackgroundResource() {
        // Fallback used when the direction matches none of the cases below.
        int result = R.drawable.bubble_box_bottom;
        switch (entity.getDirection()) {
            case LEFT:
                result = R.drawable.test_ftue_bubble;
                break;
            case RIGHT:
                result = R.drawable.test_ftue_bubble_right;
                break;
            case ABOVE:
                result = R.drawable.bubble_box_bottom;
                break;
            case BELOW:
                result = R.drawable.bubble_box_top;
                break;
        }
        return result;
    }

    @Override
    public int getArrowResource() {
        // Any entity that is not above its target gets the top arrow.
        return entity.isAbove() ? R.drawable.bubble_arrow_bottom :
                R.drawable.bubble_arrow_top;
    }
}
