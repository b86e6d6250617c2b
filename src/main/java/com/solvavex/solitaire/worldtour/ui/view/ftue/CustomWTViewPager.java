/*
 * Gates all of a ViewPager's touch handling behind one flag, so user swipes can be blocked while
 * code still changes pages.
 */
package com.solvavex.solitaire.worldtour.ui.view.ftue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * world tour tutorial pager, swiping can be turned off (setCurrentItem still works)
 */
public class CustomWTViewPager extends ViewPager {

    private boolean pageSwippingEnabled = true;

    public CustomWTViewPager(Context context) {
        super(context);
    }

    public CustomWTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageSwippingEnabled(boolean enabled) {
        this.pageSwippingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled it never intercepts, so the pages' own views keep receiving touches.
        return pageSwippingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, touches that reach the pager itself are ignored too.
        return pageSwippingEnabled && super.onTouchEvent(event);
    }
}
