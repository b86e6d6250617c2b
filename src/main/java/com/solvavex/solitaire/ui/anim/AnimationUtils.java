package com.solvavex.solitaire.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class AnimationUtils {

    /**
     * @return the {x, y} position of the view relative to the other view
     */
    public static int[] getViewLocation(View view, View relativeTo) {
        int[] viewPos = new int[2];
        view.getLocationInWindow(viewPos);

        int[] relativePos = new int[2];
        relativeTo.getLocationInWindow(relativePos);

        return new int[] {viewPos[0] - relativePos[0], viewPos[1] - relativePos[1]};
    }

    /**
     * Starts the frame animation of a loading spinner, set either as image or as background.
     */
    public static void startAnimationDrawable(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
                if (!(drawable instanceof AnimationDrawable)) {
                    drawable = view.getBackground();
                }
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        });
    }

    /**
     * Stops the view animation without notifying its listener.
     */
    public static void clearAnimation(View view) {
        if (view.getAnimation() != null) {
            view.getAnimation().setAnimationListener(null);
        }
        view.clearAnimation();
    }

    /**
     * Rotates the view around its center back and forth, count times, by at most the given degrees.
     */
    public static Animation rotateAnimation(int count, float degrees, int durationMs,
                                            AnimationHelperCompat.AnimationCompleteListener animationCompleteListener) {
        RotateAnimation rotate = new RotateAnimation(0f, degrees,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMs);
        rotate.setInterpolator(new CycleInterpolator(count));

        if (animationCompleteListener != null) {
            rotate.setAnimationListener(animationCompleteListener);
        }
        return rotate;
    }
}
