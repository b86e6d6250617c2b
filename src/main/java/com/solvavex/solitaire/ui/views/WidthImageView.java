/*
 * Lets the superclass measure normally, then keeps the measured width for both dimensions.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * Square ImageView: its height follows its measured width.
 */
public class WidthImageView extends ImageView {

	public WidthImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Must run first, since getMeasuredWidth is only set by measuring.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = getMeasuredWidth();
		setMeasuredDimension(size, size);
	}
}
