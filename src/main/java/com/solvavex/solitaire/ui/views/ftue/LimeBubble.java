/*
 * Supplies lime drawables for a tutorial bubble. The background is chosen by the entity's
 * direction: side boxes for LEFT and RIGHT, bottom- or top-edged boxes for ABOVE and BELOW. The
 * arrow depends only on whether the entity is above its target.
 */
package com.solvavex.solitaire.ui.views.ftue;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.ftue.FtueEntity;

public class LimeBubble extends BubbleResource {

    public LimeBubble(FtueEntity entity) {
        super(entity);
    }

    @Override
    public int getBackgroundResource() {
        // Fallback used when the direction matches none of the cases below.
        int result = R.drawable.bubble_box_bottom;
        switch (entity.getDirection()) {
            case LEFT:
                result = R.drawable.ftue_box_lime_left;
                break;
            case RIGHT:
                result = R.drawable.ftue_box_lime_right;
                break;
            case ABOVE:
                result = R.drawable.bubble_box_lime_bottom;
                break;
            case BELOW:
                result = R.drawable.bubble_box_lime_top;
                break;
        }
        return result;
    }

    @Override
    public int getArrowResource() {
        // Every entity that is not above its target, including LEFT and RIGHT ones, gets the top
        // arrow.
        return entity.isAbove() ? R.drawable.bubble_arrow_lime_bottom :
                R.drawable.bubble_arrow_lime_top;
    }
}
