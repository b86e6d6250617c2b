/*
 * Animates a player's profile from one place to another on a FrameLayout overlay. addAnimatedImage
 * or addAnimatedLayout puts a new ProfileView on the overlay at a source view's position.
 * animateProfile then moves it over frontGroup, either translating and scaling in one helper call
 * or translating first and scaling afterwards. onProfileAnimationFinished removes it, makes
 * frontGroup visible and runs the completion handler. All positions come from
 * AnimationUtils.getViewLocation relative to the overlay, and both durations are read from
 * IntegerDimension values.
 */
package com.solvavex.solitaire.ui.anim;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.ui.views.LayedoutRelativeLayout;
import com.solvavex.solitaire.ui.views.ProfileView;

public class TourneyAnimator extends BaseAnimator {
    /**
     * Duration of the move toward frontGroup, used in both animateProfile branches; the scale
     * duration below applies only to the second step of the non-scaleAlong branch.
     */
    public static final IntegerDimension DURATION_PLAYER_WIN_TRANSLATE = new IntegerDimension(DimensionId.animation_tourney, DimensionDef.IntegerKey.animDurationMsPlayerWinTranslate);
    public static final IntegerDimension DURATION_PLAYER_WIN_SCALE = new IntegerDimension(DimensionId.animation_tourney, DimensionDef.IntegerKey.animDurationMsPlayerWinScale);

    public TourneyAnimator(FrameLayout viewOverlay) {
        super(viewOverlay);
    }

    /**
     * Sizes the new view to the source's padded content area and places it there: a 200x200 source
     * at (50, 80) with 10 px padding on every side gives a 180x180 view at (60, 90). The source
     * must already be measured, since its measured size is read.
     */
    public ProfileView addAnimatedImage(View source) {
        final int[] startLocation = AnimationUtils.getViewLocation(source, getOverlay());
        final ProfileView animatedView = new ProfileView(source.getContext());
        final int imageWidth = source.getMeasuredWidth() - source.getPaddingLeft() - source.getPaddingRight();
        final int imageHeight = source.getMeasuredHeight() - source.getPaddingTop() - source.getPaddingBottom();

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        // Top-left gravity makes the margins act as x and y offsets from the overlay's corner.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.topMargin = startLocation[1] + source.getPaddingTop();
        layoutParams.leftMargin = startLocation[0] + source.getPaddingLeft();

        animatedView.setLayoutParams(layoutParams);
        getOverlay().addView(animatedView);
        return animatedView;
    }

    /**
     * Same as addAnimatedImage, but the view covers the source's full measured bounds, padding
     * included.
     */
    public ProfileView addAnimatedLayout(View source) {
        final int[] startLocation = AnimationUtils.getViewLocation(source, getOverlay());
        final ProfileView animatedView = new ProfileView(source.getContext());
        final int imageWidth = source.getMeasuredWidth();
        final int imageHeight = source.getMeasuredHeight();

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.topMargin = startLocation[1];
        layoutParams.leftMargin = startLocation[0];

        animatedView.setLayoutParams(layoutParams);
        getOverlay().addView(animatedView);
        return animatedView;
    }

    public void animateProfile(final View animatedView, final View source, final View frontGroup,
                               final boolean scaleAlong, final Runnable completeHandler) {

        // A LayedoutRelativeLayout whose layout is not done has no settled measured size. The
        // method therefore registers a one-shot global layout listener and returns. The listener
        // removes itself before calling animateProfile again, so it does not fire on later
        // layouts. requestLayout and invalidate on the overlay prompt that layout pass.
        if (animatedView instanceof LayedoutRelativeLayout && !((LayedoutRelativeLayout) animatedView).isLayoutDone()
                && animatedView.getViewTreeObserver() != null) {
            // wait for the layout pass before measuring the animated view
            animatedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; earlier releases only have
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        animatedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        animatedView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    animateProfile(animatedView, source, frontGroup, scaleAlong, completeHandler);
                }
            });
            getOverlay().requestLayout();
            getOverlay().invalidate();
            return;
        }

        final int[] endLocation = AnimationUtils.getViewLocation(frontGroup, getOverlay());
        // Centres the view over frontGroup: with frontGroup at x 100 and 300 wide and a 180-wide
        // view, endX = 100 + (300 - 180) / 2 = 160.
        final int endX = endLocation[0] + (frontGroup.getMeasuredWidth() - animatedView.getMeasuredWidth()) / 2;
        final int endY = endLocation[1] + (frontGroup.getMeasuredHeight() - animatedView.getMeasuredHeight()) / 2;

        if (scaleAlong) {
            // Scales each axis separately so the view fills frontGroup's full bounds, e.g. 300 /
            // 180 ≈ 1.67. This branch passes frontGroup's top-left corner rather than the centred
            // endX and endY.
            final float scaleX = (float) frontGroup.getMeasuredWidth() / animatedView.getMeasuredWidth();
            final float scaleY = (float) frontGroup.getMeasuredHeight() / animatedView.getMeasuredHeight();
            getHelper().translateLayoutWithScale(animatedView, source, frontGroup, endLocation[0], endLocation[1], scaleX, scaleY,
                    DURATION_PLAYER_WIN_TRANSLATE.get(), new Runnable() {
                        @Override
                        public void run() {
                            onProfileAnimationFinished(animatedView, frontGroup, completeHandler);
                        }
                    });
        } else {
            getHelper().translateView(animatedView, endX, endY, DURATION_PLAYER_WIN_TRANSLATE.get(), new Runnable() {
                @Override
                public void run() {
                    // on animation end
                    AnimationUtils.clearAnimation(animatedView);
                    // Uses frontGroup's width inside its padding and applies the same factor to
                    // both axes to keep the view's shape: (300 - 20) / 180 ≈ 1.56.
                    final float scaleX = (float) (frontGroup.getMeasuredWidth() - frontGroup.getPaddingLeft() - frontGroup.getPaddingRight()) / animatedView.getMeasuredWidth();
                    final float scaleY = scaleX;
                    getHelper().scaleLayout(animatedView, scaleX, scaleY, DURATION_PLAYER_WIN_SCALE.get(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    onProfileAnimationFinished(animatedView, frontGroup, completeHandler);
                                }
                            });
                }
            });
        }
    }

    /**
     * The moving view is cleared and removed before frontGroup is shown, so the real view takes
     * its place. Only then does the caller's handler run; a null handler is skipped.
     */
    private void onProfileAnimationFinished(final View animatedView, final View frontGroup, final Runnable completeHandler) {
        AnimationUtils.clearAnimation(animatedView);
        getOverlay().removeView(animatedView);
        frontGroup.setVisibility(View.VISIBLE);
        if (completeHandler != null) {
            completeHandler.run();
        }
    }
}
