/*
 * Keeps the image square: the normal measure runs, and then the measured height is also used as
 * the width.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * Square ImageView: its width follows its measured height.
 */
public class HeightImageView extends ImageView {

	public HeightImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A height of 120 gives 120 x 120, whatever width was measured.
		int size = getMeasuredHeight();
		setMeasuredDimension(size, size);
	}
}
