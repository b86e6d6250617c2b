/*
 * Draws a horizontal row of filled, anti-aliased circles centred vertically in the view. The
 * radius, spacing, count and left offset are worked out from the canvas size on the first draw and
 * reused afterwards, so a later size change does not recompute them.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solvavex.solitaire.R;

public class HorizontalDotSepparator extends View {

	public HorizontalDotSepparator(Context context) {
		super(context);
	}

	public HorizontalDotSepparator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalDotSepparator(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Gap between dots as a multiple of the radius.
	 */
	public static final float MULT_DIST = 4f;

	/**
	 * Dot radius as a fraction of the view height.
	 */
	public static final float MULT_RADIUS = 0.18f;

	float mDotRadius;
	int mNumDots;
	int mXOffset;
	int mDotPadding;
	Paint mPaint;

	/**
	 * Example with h = 10 and w = 105: radius 1.8, padding (int) 7.2 = 7, step (int) 10.6 = 10, 10
	 * dots, offset (5 + 7) / 2 = 6.
	 */
	private void init(int w, int h) {
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.modal_green_background));
		mPaint.setAntiAlias(true);

		// find radius
		mDotRadius = (h * MULT_RADIUS);
		// find distances between dots
		mDotPadding = (int) (mDotRadius * MULT_DIST);

		// find a dot count
		int dotWithPadding = (int) (mDotPadding + 2 * mDotRadius);
		mNumDots = (w / dotWithPadding);
		// Splits the leftover width plus one gap between both ends so the row sits centred.
		int offset = ((w % dotWithPadding) + mDotPadding) / 2;
		mXOffset = offset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A null paint marks that the geometry has not been computed yet.
		if (mPaint == null) {
			init(canvas.getWidth(), canvas.getHeight());
		}
		int cy = canvas.getHeight() / 2;
		for (int i = 0; i < mNumDots; i++) {
			// Centre of dot i: offset plus i steps plus one radius; in the example the first
			// centre is at 7.8.
			float cx = mXOffset + i
					* ((mDotPadding + mDotRadius * 2)) + mDotRadius;
			canvas.drawCircle(cx, cy, mDotRadius, mPaint);
		}
	}
}
