/*
 * An ImageView that sizes itself to keep a width-to-height card ratio. Its height is derived from
 * its width, or its width from its height, depending on which measure spec is fixed. When its
 * parent is a CardPileLayout that reports glow, it also paints a rounded rectangle over itself
 * using that parent's glow paint.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BackgroundCardView extends ImageView
{
	/**
	 * The ratio is width divided by height, so height = width / ratio; a value of 0 would divide
	 * by zero in onMeasure.
	 */
	private float cardSizeRatio = 2.0f / 3.0f;//Default width / height ratio

	public BackgroundCardView(Context context, int background)
	{
		super(context);
		setImageResource(background);
		init();
	}

	public BackgroundCardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
	}

	public void setCardSizeRatio(float cardSizeRatio)
	{
		this.cardSizeRatio = cardSizeRatio;
	}

	public float getCardSizeRatio()
	{
		return cardSizeRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// With no width constraint, 60 px is used as a fallback width.
		int finalWidth = widthSpecMode == MeasureSpec.UNSPECIFIED ? 60 : widthSpecSize;
		int finalHeight = 0;

		switch (heightSpecMode)
		{
			case MeasureSpec.UNSPECIFIED:
				// Example: with the default 2/3 ratio, a fallback width of 60 gives a height of 60
				// / (2/3) = 90.
				finalHeight = (int) (finalWidth / getCardSizeRatio());
				break;

			case MeasureSpec.AT_MOST:
				if (widthSpecMode == MeasureSpec.UNSPECIFIED)
				{
					finalHeight = heightSpecSize;
					// Here the height limit drives the size: 300 gives a width of 300 × 2/3 = 200.
					finalWidth = (int) (finalHeight * getCardSizeRatio());
				}
				else if (widthSpecMode == MeasureSpec.EXACTLY)
				{
					finalHeight = Math.min((int) (widthSpecSize / getCardSizeRatio()), heightSpecSize);
				}
				else if (widthSpecMode == MeasureSpec.AT_MOST)
				{
					// Example: both limits are at most 300 wide and 400 high, so the height is
					// min(450, 400) = 400 and the width is 400 × 2/3 = 266.
					finalHeight = Math.min((int) (widthSpecSize / getCardSizeRatio()), heightSpecSize);
					finalWidth = (int) (finalHeight * getCardSizeRatio());
					if (finalWidth > widthSpecSize)
					{
						finalWidth = widthSpecSize;
						finalHeight = Math.min((int) (widthSpecSize / getCardSizeRatio()), heightSpecSize);
					}
				}
				break;

			case MeasureSpec.EXACTLY:
				// An exact height is kept as given, and an exact width also stays as given, so in
				// that case the ratio is not enforced.
				finalHeight = heightSpecSize;
				if (widthSpecMode == MeasureSpec.UNSPECIFIED)
				{
					finalWidth = (int) (finalHeight * getCardSizeRatio());
				}
				else if (widthSpecMode == MeasureSpec.AT_MOST)
				{
					// Example: height exactly 300 and width at most 100 gives min(200, 100) = 100.
					finalWidth = Math.min((int) (finalHeight * getCardSizeRatio()), widthSpecSize);
				}

				break;
		}

		setMeasuredDimension(finalWidth, finalHeight);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The glow is drawn after the image so that it lies on top of it.
		super.onDraw(canvas);

		if (getParent() instanceof CardPileLayout)
		{
			if (((CardPileLayout) getParent()).isGlow())
			{
				RectF rect = new RectF(canvas.getClipBounds());
				// The clip bounds are used so that the rectangle covers the area being drawn, with
				// corners of radius 3.
				canvas.drawRoundRect(rect, 3, 3, ((CardPileLayout) getParent()).getGlowPaint());
			}
		}
	}

}
