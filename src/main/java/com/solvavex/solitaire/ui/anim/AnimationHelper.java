/*
 * Runs tweens on views through the one private interpolate method. Each public method reads the
 * start margins, scale or alpha, then maps the progress value onto them in onProgress, and runs
 * its end runnable from onFinished. A duration of zero or less sets the end value at once and
 * finishes in the same call. Running fades are kept per view in a WeakHashMap, so a new fade of a
 * view cancels the old one, and a canceled animator never calls onFinished. postOnLayout defers
 * work until after the next layout pass of a view.
 */
package com.solvavex.solitaire.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tween helpers. Positions are the left/top margins of the view inside its parent (the animation overlay for
 * views added there), scales are the view scale.
 */
public class AnimationHelper {

    /**
     * onProgress gets each animated value and onFinished runs once at a natural end. After a
     * cancel onFinished is not called, and with a zero duration both run at once, inside the
     * starting call.
     */
    public interface Callback<T> {
        void onProgress(T value);

        void onFinished();
    }

    /** running fades, so a new fade of a view replaces the previous one */
    private final Map<View, Animator> fadeAnimators = new WeakHashMap<>();

    /**
     * Runs the runnable once, after the next layout of the view.
     */
    public static void postOnLayout(final View view, final Runnable runnable) {
        // A null runnable adds no listener, so no layout listener is left behind for nothing.
        if (runnable == null) {
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16 and older versions only have the
                // deprecated name. Removing the listener before running the runnable is what makes
                // it run just once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                runnable.run();
            }
        });
        // Asks for a layout pass so the global layout listener fires even if nothing else would
        // lay the view out.
        view.requestLayout();
    }

    /**
     * Calls back with the values from 'from' to 'to' over the duration, then onFinished.
     */
    public void interpolateValue(Interpolator interpolator, float from, float to, int durationMs, Callback<Float> callback) {
        // The returned animator is dropped, so this tween cannot be canceled through this class.
        interpolate(interpolator, from, to, durationMs, callback);
    }

    public void translateView(View view, int x, int y, int durationMs, Runnable onEnd) {
        translateView(view, x, y, durationMs, onEnd, null);
    }

    /**
     * Moves the view to the left/top margins x and y.
     */
    public void translateView(final View view, final int x, final int y, int durationMs, final Runnable onEnd,
                              Interpolator interpolator) {
        // The layout params must be MarginLayoutParams, otherwise the cast throws. The start
        // margins are read once, and the same params object is changed in place on every frame.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        final int startX = params.leftMargin;
        final int startY = params.topMargin;

        interpolate(interpolator, 0f, 1f, durationMs, new Callback<Float>() {
            @Override
            public void onProgress(Float value) {
                // With a start of 100, a target of 300 and a value of 0.25, the margin is 100 +
                // round(200 * 0.25) = 150. setLayoutParams is called again so that the changed
                // margins take effect.
                params.leftMargin = startX + Math.round((x - startX) * value);
                params.topMargin = startY + Math.round((y - startY) * value);
                view.setLayoutParams(params);
            }

            @Override
            public void onFinished() {
                run(onEnd);
            }
        });
    }

    public void translateLeftMargin(View view, int leftMargin, int durationMs, Runnable onEnd) {
        translateLeftMargin(view, leftMargin, durationMs, onEnd, null);
    }

    /**
     * Moves the view horizontally to the given left margin.
     */
    public void translateLeftMargin(final View view, final int leftMargin, int durationMs, final Runnable onEnd,
                                    Interpolator interpolator) {
        // Only the left margin moves, and the top margin keeps its current value.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        final int startX = params.leftMargin;

        interpolate(interpolator, 0f, 1f, durationMs, new Callback<Float>() {
            @Override
            public void onProgress(Float value) {
                // With a start of 40, a target of 0 and a value of 0.5, the margin is 40 +
                // round(-40 * 0.5) = 20.
                params.leftMargin = startX + Math.round((leftMargin - startX) * value);
                view.setLayoutParams(params);
            }

            @Override
            public void onFinished() {
                run(onEnd);
            }
        });
    }

    /**
     * Scales the view around its center to the given scale.
     */
    public void scaleLayout(final View view, final float scaleX, final float scaleY, int durationMs, final Runnable onEnd) {
        // The pivot is not touched here, so the scale is applied around whatever pivot the view
        // already has.
        final float startScaleX = view.getScaleX();
        final float startScaleY = view.getScaleY();

        interpolate(null, 0f, 1f, durationMs, new Callback<Float>() {
            @Override
            public void onProgress(Float value) {
                view.setScaleX(startScaleX + (scaleX - startScaleX) * value);
                view.setScaleY(startScaleY + (scaleY - startScaleY) * value);
            }

            @Override
            public void onFinished() {
                run(onEnd);
            }
        });
    }

    /**
     * Moves the animated view to the left/top margins x and y while scaling it from its top left corner, so it
     * ends over the target.
     */
    public void translateLayoutWithScale(final View animatedView, View source, View target, final int x, final int y,
                                         final float scaleX, final float scaleY, int durationMs, final Runnable onEnd) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) animatedView.getLayoutParams();
        final int startX = params.leftMargin;
        final int startY = params.topMargin;
        final float startScaleX = animatedView.getScaleX();
        final float startScaleY = animatedView.getScaleY();

        // With the pivot at 0,0 the top-left corner stays where the margins put it while the view
        // grows or shrinks, so at the end it sits at x, y with the target scale. The pivot is left
        // at 0 after the animation.
        animatedView.setPivotX(0);
        animatedView.setPivotY(0);

        interpolate(null, 0f, 1f, durationMs, new Callback<Float>() {
            @Override
            public void onProgress(Float value) {
                // The margins and the scale come from the same progress value, so the movement and
                // the resize stay in step on every frame.
                params.leftMargin = startX + Math.round((x - startX) * value);
                params.topMargin = startY + Math.round((y - startY) * value);
                animatedView.setLayoutParams(params);
                animatedView.setScaleX(startScaleX + (scaleX - startScaleX) * value);
                animatedView.setScaleY(startScaleY + (scaleY - startScaleY) * value);
            }

            @Override
            public void onFinished() {
                run(onEnd);
            }
        });
    }

    /**
     * Makes the view visible and fades it in from transparent.
     */
    public void fadeInView(final View view, int durationMs, final Runnable onEnd) {
        // Canceling first stops the previous fade, and its onFinished does not run, so the two
        // fades don't fight over alpha. A canceled fade-out therefore does not hide the view.
        cancelFade(view);
        // Alpha is set to 0 before the view is made visible, so no frame is drawn fully opaque.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);

        Animator animator = interpolate(null, 0f, 1f, durationMs, new Callback<Float>() {
            @Override
            public void onProgress(Float value) {
                view.setAlpha(value);
            }

            @Override
            public void onFinished() {
                // Removing the entry keeps the map down to fades that are still running.
                fadeAnimators.remove(view);
                run(onEnd);
            }
        });
        // A null animator means a zero duration: the fade has already finished and there is
        // nothing to track.
        if (animator != null) {
            fadeAnimators.put(view, animator);
        }
    }

    /**
     * Fades the view out, then hides it (INVISIBLE, alpha back to opaque).
     */
    public void fadeOutView(final View view, int durationMs, final Runnable onEnd) {
        cancelFade(view);

        // The fade starts from the current alpha, so interrupting a fade-in at 0.6 continues from
        // 0.6 down to 0.
        Animator animator = interpolate(null, view.getAlpha(), 0f, durationMs, new Callback<Float>() {
            @Override
            public void onProgress(Float value) {
                view.setAlpha(value);
            }

            @Override
            public void onFinished() {
                fadeAnimators.remove(view);
                view.setVisibility(View.INVISIBLE);
                // Alpha is set back to 1 so that a later plain setVisibility(VISIBLE) shows the
                // view opaque.
                view.setAlpha(1f);
                run(onEnd);
            }
        });
        if (animator != null) {
            fadeAnimators.put(view, animator);
        }
    }

    /**
     * Moves each view to the screen position of the other one; at the end the two views swap their places in
     * the layout.
     */
    public void reverseSwap(final View first, final View second, int durationMs, Interpolator interpolator,
                            final Runnable onEnd) {
        // The offset is the window position of second minus that of first. If second is 200 px to
        // the right, the offset is {200, 0}, and at a value of 0.5 first is translated +100 while
        // second is translated -100.
        final int[] offset = AnimationUtils.getViewLocation(second, first);

        interpolate(interpolator, 0f, 1f, durationMs, new Callback<Float>() {
            @Override
            public void onProgress(Float value) {
                first.setTranslationX(offset[0] * value);
                first.setTranslationY(offset[1] * value);
                second.setTranslationX(-offset[0] * value);
                second.setTranslationY(-offset[1] * value);
            }

            @Override
            public void onFinished() {
                // The translations are cleared before the swap, so after the swap each view sits
                // in its new slot with no offset left over.
                first.setTranslationX(0);
                first.setTranslationY(0);
                second.setTranslationX(0);
                second.setTranslationY(0);
                swapInLayout(first, second);
                run(onEnd);
            }
        });
    }

    /**
     * Each view takes the place (parent, index and layout params) of the other.
     */
    private static void swapInLayout(View first, View second) {
        final ViewGroup firstParent = (ViewGroup) first.getParent();
        final ViewGroup secondParent = (ViewGroup) second.getParent();
        // A view without a parent cannot be swapped, so the swap is skipped and both views stay
        // where they are.
        if (firstParent == null || secondParent == null) {
            return;
        }
        // The indices and params are read before any removal, because removing a view shifts the
        // indices that follow it.
        final int firstIndex = firstParent.indexOfChild(first);
        final int secondIndex = secondParent.indexOfChild(second);
        final ViewGroup.LayoutParams firstParams = first.getLayoutParams();
        final ViewGroup.LayoutParams secondParams = second.getLayoutParams();

        // remove the later child first so the other index stays valid
        if (firstParent == secondParent && firstIndex > secondIndex) {
            // When both views share a parent and first comes later, say at index 5 with second at
            // 2, removing 5 first leaves index 2 valid. Re-adding first at 2 and then second at 5
            // puts each view into the other's slot.
            firstParent.removeViewAt(firstIndex);
            secondParent.removeViewAt(secondIndex);
            secondParent.addView(first, secondIndex, secondParams);
            firstParent.addView(second, firstIndex, firstParams);
        } else {
            // This branch covers different parents, or a shared parent with first at the lower
            // index. The later child, second, is removed first, and the views are re-added in
            // ascending index order. Each view takes the other's LayoutParams.
            secondParent.removeViewAt(secondIndex);
            firstParent.removeViewAt(firstIndex);
            firstParent.addView(second, firstIndex, firstParams);
            secondParent.addView(first, secondIndex, secondParams);
        }
    }

    private void cancelFade(View view) {
        // A ValueAnimator that is canceled also reports its end. The canceled flag in interpolate
        // keeps that end from calling onFinished.
        Animator running = fadeAnimators.remove(view);
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * @return the started animator, or null when the duration is 0 and the values were set right away
     */
    private Animator interpolate(Interpolator interpolator, float from, float to, int durationMs,
                                 final Callback<Float> callback) {
        // A duration of zero or less skips the animator: the end value is applied and onFinished
        // runs in the same call, and null is returned.
        if (durationMs <= 0) {
            callback.onProgress(to);
            callback.onFinished();
            return null;
        }

        // ofFloat gives Float values, which is what the cast in the update listener relies on.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(durationMs);
        // Without an interpolator the ValueAnimator keeps its default one.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                callback.onProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each animator gets its own listener, so this flag only tracks that one run.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    callback.onFinished();
                }
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Lets every end runnable be optional.
     */
    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
