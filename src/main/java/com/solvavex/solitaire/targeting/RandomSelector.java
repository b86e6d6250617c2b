/*
 * Selects with probability equal to the given chance: a uniform draw in [0, 1) passes when it is
 * at most the threshold.
 */
package com.solvavex.solitaire.targeting;

import net.zenvevik.android.utils.Logger;

public class RandomSelector implements ISelection {

    double maxThreshold;

    public RandomSelector(double chance){
        this.maxThreshold = chance;
    }

    @Override
    public boolean select() {
        double r = Math.random();
        // A chance of 0.25 selects about one call in four.
        boolean selected = (r <= maxThreshold) ? true : false;
        if (selected) {
            Logger.d("selected: r = " + r);
        } else {
            Logger.d("not selected: r = " + r);
        }
        return selected;
    }
}
