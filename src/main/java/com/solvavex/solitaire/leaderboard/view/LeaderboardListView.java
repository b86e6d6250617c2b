package com.solvavex.solitaire.leaderboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.anim.ViewAnimator;
import com.solvavex.solitaire.ui.views.SwappableListView;

import net.zenvevik.android.utils.Logger;

/**
 * Leaderboard list that can animate two of its rows swapping places (the player passing an opponent).
 * The rows are animated as pictures in the animation overlay, then the adapter items are swapped.
 */
public class LeaderboardListView extends SwappableListView {

    private static final int DURATION_MS_SWAP = 800;

    private ViewAnimator animator;

    /**
     * Run once after the next layout.
     */
    private Runnable onLayoutRunnable;

    public LeaderboardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param animator the animator whose overlay the swap animation is drawn in
     */
    public void setAnimator(ViewAnimator animator) {
        this.animator = animator;
    }

    /**
     * Runs the runnable once, after the next layout of the list (e.g. once the rows of a new adapter exist).
     */
    public void registerOnLayout(Runnable runnable) {
        onLayoutRunnable = runnable;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (onLayoutRunnable != null) {
            Runnable runnable = onLayoutRunnable;
            onLayoutRunnable = null;
            post(runnable);
        }
    }

    /**
     * @param index        adapter position of the row
     * @param fullyVisible true if the whole row must be visible, false if a part of it is enough
     * @return the distance in pixels to scroll (for smoothScrollBy) so that the row is visible; 0 if it is already
     */
    public int getScrollDistanceToIndex(int index, boolean fullyVisible) {
        if (getChildCount() == 0) {
            return 0;
        }
        int listTop = getPaddingTop();
        int listBottom = getHeight() - getPaddingBottom();
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();

        if (index < first) {
            View firstChild = getChildAt(0);
            int rowHeight = firstChild.getHeight() + getDividerHeight();
            return firstChild.getTop() - listTop - (first - index) * rowHeight;
        }
        if (index > last) {
            View lastChild = getChildAt(getChildCount() - 1);
            int rowHeight = lastChild.getHeight() + getDividerHeight();
            return lastChild.getBottom() - listBottom + (index - last) * rowHeight;
        }

        View row = getChildAt(index - first);
        if (fullyVisible) {
            if (row.getTop() < listTop) {
                return row.getTop() - listTop;
            }
            if (row.getBottom() > listBottom) {
                return row.getBottom() - listBottom;
            }
        } else {
            if (row.getBottom() <= listTop) {
                return row.getTop() - listTop;
            }
            if (row.getTop() >= listBottom) {
                return row.getBottom() - listBottom;
            }
        }
        return 0;
    }

    /**
     * Animates the rows at the two adapter positions swapping places, then swaps the adapter items.
     * Without the rows on screen, or without an overlay, the items are swapped at once.
     *
     * @param movingDown   true if the row at "from" moves down (the row at "to" moving up is drawn above it)
     * @param onComplete   run once the items are swapped (may be null)
     */
    public void startSwapAnimation(final int from, final int to, boolean movingDown, final Runnable onComplete) {
        final View fromRow = getChildAt(from - getFirstVisiblePosition());
        final View toRow = getChildAt(to - getFirstVisiblePosition());
        final FrameLayout overlay = animator != null ? animator.getOverlay() : null;
        if (fromRow == null || toRow == null || overlay == null
                || fromRow.getWidth() == 0 || fromRow.getHeight() == 0
                || toRow.getWidth() == 0 || toRow.getHeight() == 0) {
            Logger.d("swapping " + from + " and " + to + " without animation");
            onSwapFinished(from, to, onComplete);
            return;
        }

        final int[] fromLocation = AnimationUtils.getViewLocation(fromRow, overlay);
        final int[] toLocation = AnimationUtils.getViewLocation(toRow, overlay);
        // the row moving up is added last, to be drawn on top
        final ImageView fromCopy;
        final ImageView toCopy;
        if (movingDown) {
            fromCopy = addRowCopy(fromRow, overlay, fromLocation);
            toCopy = addRowCopy(toRow, overlay, toLocation);
        } else {
            toCopy = addRowCopy(toRow, overlay, toLocation);
            fromCopy = addRowCopy(fromRow, overlay, fromLocation);
        }
        fromRow.setVisibility(View.INVISIBLE);
        toRow.setVisibility(View.INVISIBLE);

        final Runnable onCopyArrived = new Runnable() {
            int pending = 2;

            @Override
            public void run() {
                pending--;
                if (pending > 0) {
                    return;
                }
                AnimationUtils.clearAnimation(fromCopy);
                AnimationUtils.clearAnimation(toCopy);
                overlay.removeView(fromCopy);
                overlay.removeView(toCopy);
                fromRow.setVisibility(View.VISIBLE);
                toRow.setVisibility(View.VISIBLE);
                onSwapFinished(from, to, onComplete);
            }
        };

        toCopy.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    toCopy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    toCopy.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                animator.getHelper().translateView(fromCopy, toLocation[0], toLocation[1], DURATION_MS_SWAP, onCopyArrived);
                animator.getHelper().translateView(toCopy, fromLocation[0], fromLocation[1], DURATION_MS_SWAP, onCopyArrived);
            }
        });
    }

    /**
     * Adds a picture of the row to the overlay, at the row's position.
     */
    private ImageView addRowCopy(View row, FrameLayout overlay, int[] location) {
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));

        ImageView copy = new ImageView(getContext());
        copy.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(row.getWidth(), row.getHeight());
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = location[0];
        layoutParams.topMargin = location[1];
        overlay.addView(copy, layoutParams);
        return copy;
    }

    private void onSwapFinished(int from, int to, Runnable onComplete) {
        swapItems(from, to);
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
