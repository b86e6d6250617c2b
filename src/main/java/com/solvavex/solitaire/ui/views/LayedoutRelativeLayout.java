/*
 * Tracks, through isLayoutDone, whether the layout has run onLayout at least once. Nothing here
 * sets the flag back to false.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells whether it has been laid out at least once.
 */
public class LayedoutRelativeLayout extends RelativeLayout {

	protected boolean layoutDone = false;

	public LayedoutRelativeLayout(Context context) {
		super(context);
	}

	public LayedoutRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayedoutRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The flag is set after super.onLayout, so when it reads true the children already have
		// their positions.
		layoutDone = true;
	}

	public boolean isLayoutDone() {
		return layoutDone;
	}
}
