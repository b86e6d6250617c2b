/*
 * Animates the two player views of a pass by swapping them back, using a decelerating interpolator
 * and a duration read from an IntegerDimension. passAnimation hands both views to the helper
 * returned by get(). When its reverseSwap finishes, the callback logs the duration and then runs
 * the caller's handler.
 */
package com.solvavex.solitaire.ui.anim;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;

import net.zenvevik.android.utils.Logger;

public class KnockoutAnimator extends GameAnimator {
    public static final IntegerDimension DURATION_SWAP = new IntegerDimension(DimensionId.passingRules, DimensionDef.IntegerKey.swapAnimationDuration);

    Interpolator swapInterpolator = new DecelerateInterpolator();

    public KnockoutAnimator(FrameLayout viewContainer, CardViewManager gameActivity) {
        super(viewContainer, gameActivity);
    }

    public void passAnimation(PlayerViewAdapter passingView, PlayerViewAdapter passedView, final Runnable completeHandler) {
        get().reverseSwap(passingView.getView(), passedView.getView(), DURATION_SWAP.get(), swapInterpolator, new Runnable() {
            @Override
            public void run() {
                Logger.d("swap animation duration " + DURATION_SWAP.get());
                // A null completeHandler is allowed: the swap still runs, and only the log line
                // happens at the end.
                if (completeHandler != null) {
                    completeHandler.run();
                }
            }
        });
    }

}
