package com.solvavex.solitaire.ui.anim;

import android.view.animation.Animation;

public class AnimationHelperCompat {

    /**
     * Animation listener for callers that only care about the end of the animation.
     */
    public static abstract class AnimationCompleteListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
