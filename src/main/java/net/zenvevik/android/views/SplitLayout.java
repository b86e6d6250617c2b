package net.zenvevik.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out side by side in one row. Children with a weight share the width that is left
 * after the children without one (and all margins) are placed, in proportion to their weights: equal
 * weights give equal columns, as for the 7 piles of the game board. A child whose height is
 * MATCH_PARENT gets the full height of the row.
 */
public class SplitLayout extends ViewGroup {

    public SplitLayout(Context context) {
        super(context);
    }

    public SplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplitLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        int used = getPaddingLeft() + getPaddingRight();
        float totalWeight = 0;

        // children without a weight take what they ask for
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            used += lp.leftMargin + lp.rightMargin;
            if (lp.weight > 0) {
                totalWeight += lp.weight;
            } else {
                measureChild(child, widthMeasureSpec, used, heightMeasureSpec,
                        verticalPadding + lp.topMargin + lp.bottomMargin, lp.width);
                used += child.getMeasuredWidth();
            }
        }

        // the rest of the width is split by weight; the running sum keeps the columns gap-free
        final int remaining = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - used);
        float weightSoFar = 0;
        int givenSoFar = 0;
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.weight > 0) {
                weightSoFar += lp.weight;
                final int share = Math.round(remaining * weightSoFar / totalWeight) - givenSoFar;
                givenSoFar += share;
                measureChild(child, MeasureSpec.makeMeasureSpec(share, MeasureSpec.EXACTLY), 0,
                        heightMeasureSpec, verticalPadding + lp.topMargin + lp.bottomMargin, LayoutParams.MATCH_PARENT);
            }
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }

        final int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? used + givenSoFar : MeasureSpec.getSize(widthMeasureSpec);
        final int height = resolveSize(Math.max(maxHeight + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // MATCH_PARENT children fill the row's final height
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.height == LayoutParams.MATCH_PARENT) {
                final int childHeight = Math.max(0, height - verticalPadding - lp.topMargin - lp.bottomMargin);
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    private void measureChild(View child, int widthMeasureSpec, int widthUsed, int heightMeasureSpec, int heightUsed,
                              int width) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        child.measure(getChildMeasureSpec(widthMeasureSpec, widthUsed, width),
                getChildMeasureSpec(heightMeasureSpec, heightUsed, lp.height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        final int top = getPaddingTop();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            x += lp.leftMargin;
            final int childTop = top + lp.topMargin;
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            final LayoutParams lp = new LayoutParams(p.width, p.height, 0);
            final MarginLayoutParams mp = (MarginLayoutParams) p;
            lp.setMargins(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
            return lp;
        }
        return new LayoutParams(p.width, p.height, 0);
    }

    /**
     * Width, height and margins of a child, and its weight: its part of the width left over.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public float weight;

        public LayoutParams(int width, int height, float weight) {
            super(width, height);
            this.weight = weight;
        }
    }
}
