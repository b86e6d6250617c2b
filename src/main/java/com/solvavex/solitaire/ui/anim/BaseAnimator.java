package com.solvavex.solitaire.ui.anim;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

public class BaseAnimator {

    public static final float HIGHLIGHT_SCALE = 1.1f;
    public static final int HIGHLIGHT_DURATION_MS = 500;

    private static final AnimationHelper helper = new AnimationHelper();

    private final FrameLayout overlay;

    private View highlightedView;
    private Animation highlightAnimation;

    /**
     * @param overlay the layer the animated views are added to; may be null when only the helper is used
     */
    public BaseAnimator(FrameLayout overlay) {
        this.overlay = overlay;
    }

    /**
     * The tween helper, usable without an animator.
     */
    public static AnimationHelper get() {
        return helper;
    }

    public AnimationHelper getHelper() {
        return helper;
    }

    public FrameLayout getOverlay() {
        return overlay;
    }

    /**
     * Rotates the view back and forth around its center.
     */
    public void wiggle(View view, int count, float degrees, int durationMs,
                       AnimationHelperCompat.AnimationCompleteListener animationCompleteListener) {
        AnimationUtils.clearAnimation(view);
        view.startAnimation(AnimationUtils.rotateAnimation(count, degrees, durationMs, animationCompleteListener));
    }

    public void clearAnimation(View view) {
        AnimationUtils.clearAnimation(view);
    }

    /**
     * Pulses the view until {@link #resetHighlightEffect()}.
     */
    public void highlightEffect(View view) {
        resetHighlightEffect();

        ScaleAnimation pulse = new ScaleAnimation(
            1.0f, HIGHLIGHT_SCALE, 1.0f, HIGHLIGHT_SCALE,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(HIGHLIGHT_DURATION_MS);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);

        highlightedView = view;
        highlightAnimation = pulse;
        view.startAnimation(pulse);
    }

    public void resetHighlightEffect() {
        if (highlightedView != null && highlightedView.getAnimation() == highlightAnimation) {
            AnimationUtils.clearAnimation(highlightedView);
        }
        highlightedView = null;
        highlightAnimation = null;
    }

    /**
     * Moves the view from its parent into the overlay, at the same place on screen.
     *
     * @param keepPlaceholder leave an invisible view of the same size in the parent, so the layout does not move
     * @return the view, now in the overlay
     */
    public View transferViewToOverlay(View view, boolean keepPlaceholder) {
        final int[] location = AnimationUtils.getViewLocation(view, getOverlay());
        final ViewGroup parent = (ViewGroup) view.getParent();
        final int index = parent.indexOfChild(view);
        final ViewGroup.LayoutParams oldParams = view.getLayoutParams();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.leftMargin = location[0];
        params.topMargin = location[1];

        parent.removeView(view);
        if (keepPlaceholder) {
            View placeholder = new View(view.getContext());
            placeholder.setVisibility(View.INVISIBLE);
            parent.addView(placeholder, index, oldParams);
        }

        getOverlay().addView(view, params);
        return view;
    }
}
