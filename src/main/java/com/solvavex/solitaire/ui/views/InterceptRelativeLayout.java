package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that keeps touches from its children while it is disabled
 * (e.g. the ad banner while the drawer is open).
 */
public class InterceptRelativeLayout extends RelativeLayout {

	public InterceptRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !isEnabled() || super.onInterceptTouchEvent(ev);
	}
}
