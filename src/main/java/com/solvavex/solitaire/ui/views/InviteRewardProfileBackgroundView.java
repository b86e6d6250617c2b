/*
 * Paints a rounded-rectangle background in two shades: the whole area in the light color, then the
 * part below the line from the top-left to the bottom-right corner in the dark color. The corner
 * radius and both colors are loaded once in init, and onDraw reuses one Paint, RectF and Path on
 * every pass.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solvavex.solitaire.R;

import net.zenvevik.android.utils.Logger;

/**
 * A background of the invite reward used in invite reward profile view to fill
 * empty space after ProfileView.
 */
public class InviteRewardProfileBackgroundView extends RelativeLayout {

	Paint mPaint;
	RectF mBaseRectF;
	/**
	 * Pixel size of button_corner_radius, used both for the outline and to place the corners of
	 * the dark shape.
	 */
	float mCornerRadius;
	int lightColor;
	int darkColor;

	public InviteRewardProfileBackgroundView(Context context) {
		super(context);
		init();
	}

	public InviteRewardProfileBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InviteRewardProfileBackgroundView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mBaseRectF = new RectF();
		mCornerRadius = getContext().getResources().getDimensionPixelSize(
				R.dimen.button_corner_radius);
		lightColor = getContext().getResources().getColor(
				R.color.invite_reward_profile_background_red_light);
		darkColor = getContext().getResources().getColor(
				R.color.invite_reward_profile_background_red_dark);

		// Layouts skip onDraw by default; without this call the view would paint nothing.
		setWillNotDraw(false);
	}

	Path path = new Path();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Logger.d("onDraw ");

		mBaseRectF.set(0, 0, canvas.getWidth(), canvas.getHeight());

		mPaint.setColor(lightColor);
		canvas.drawRoundRect(mBaseRectF, mCornerRadius, mCornerRadius, mPaint);

		// point where the 45 degree diagonal meets the rounded corner
		float start = mCornerRadius - (float) (mCornerRadius * Math.cos(Math.PI / 4));
		// Both offsets equal r(1 - cos 45°), so a radius of 10 puts the diagonal's start and end
		// about 2.93 px in from each edge.
		float end = mCornerRadius - (float) (mCornerRadius * Math.cos(Math.PI / 4));

		path.reset();
		path.moveTo(start, start);
		path.lineTo(canvas.getWidth() - end, canvas.getHeight() - end);
		// The remaining points run along the bottom and left edges and cut the bottom-right,
		// bottom-left and top-left corners with straight lines instead of arcs.
		path.lineTo(canvas.getWidth() - mCornerRadius, canvas.getHeight());
		path.lineTo(mCornerRadius, canvas.getHeight());
		path.lineTo(0, canvas.getHeight() - mCornerRadius);
		path.lineTo(0, mCornerRadius);
		path.close();

		mPaint.setColor(darkColor);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, mPaint);

		// A dark rounded rectangle over the lower-left quarter, so that corner gets a rounded dark
		// edge instead of the polygon's straight cut.
		mBaseRectF.set(0, canvas.getHeight() / 2, canvas.getWidth() / 2,
				canvas.getHeight());
		canvas.drawRoundRect(mBaseRectF, mCornerRadius, mCornerRadius, mPaint);
	}
}
