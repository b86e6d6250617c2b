/*
 * Pairs an FtueEntity with the drawable ids for a bubble's background and arrow; each subclass
 * picks those ids from the entity's direction.
 */
package com.solvavex.solitaire.ui.views.ftue;

import com.solvavex.solitaire.game.ftue.FtueEntity;

public abstract class BubbleResource {

    FtueEntity entity;

    public BubbleResource(FtueEntity entity) {
        this.entity = entity;
    }

    public abstract int getBackgroundResource();

    public abstract int getArrowResource();

}
