/*
 * A RelativeLayout that draws a circle behind two stacked child icons and grows a second colored
 * circle inside it. The growth is driven by progress, which runs from 0 to 100. init reads
 * resource ids from XML attributes, resolves the colors and creates the init and final ImageViews,
 * adding each only when its drawable id is set. initAnimation hides the final icon, animates
 * progress, which repaints the circles in dispatchDraw, and when the fill finishes fades in the
 * final icon over the init icon. The setters expect both icons to exist, and each of them triggers
 * a redraw.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.anim.AnimationHelper;
import com.solvavex.solitaire.ui.anim.BaseAnimator;
import com.solvavex.solitaire.ui.anim.ViewAnimator;

import net.zenvevik.android.utils.Logger;

/**
 * Icon layout that draws a filling colored circle behind two stacked icons and fades in the final icon
 */
public class BaseIconView extends RelativeLayout
{
	ImageView iconInit;
	ImageView iconFinal;
	int iconInitDrawableResId;
	private int iconFinalDrawableResId;
	int iconBackgroundColor;
	int iconBackgroundColorResId;
	int animatedLayerColor;
	int animatedLayerColorResId;
	private int iconMultiplyColorResId;
	private int dotBackgroundColorResId;
	int dotBackgroundColor;
	
	/**
	 * The range is 0 to 100, matching SCALE_START and SCALE_END, and it sets the fill circle's
	 * radius as a percentage of the maximum radius. The starting value of -1 draws as 0 because
	 * dispatchDraw clamps it.
	 */
	private float progress = -1;
	/**
	 * A one-shot flag; the layout listener clears it on its first call so that the animation
	 * starts at most once per request.
	 */
	private boolean animateOnLayout = false;
	
	public static final int ANIMATION_FILL_DURATION_MS = 250;
	public static final int ANIMATION_FADE_IN_DURATION_MS = 250;
	public static final int SCALE_START = 0;
	public static final int SCALE_END = 100;
	Paint mPaint;
	/**
	 * A ViewAnimator built with a null view, used only for its helper's interpolation and fade-in
	 * methods.
	 */
	BaseAnimator animator = new ViewAnimator(null);

	public BaseIconView(Context context)
	{
		super(context);
		init(null);
	}

	public BaseIconView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	public BaseIconView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	public void init(AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BaseIconView, 0, 0);
			// Attribute indices: 0 is the init icon, 1 the final icon, 2 the icon background
			// color, 3 the fill color, 4 the multiply color and 5 the dot color.
			iconInitDrawableResId = ta.getResourceId(0, 0);
			iconFinalDrawableResId = ta.getResourceId(1, 0);
			animatedLayerColorResId = ta.getResourceId(3, 0);
			iconBackgroundColorResId = ta.getResourceId(2, 0);
			iconMultiplyColorResId = ta.getResourceId(4, 0);
			dotBackgroundColorResId = ta.getResourceId(5, 0);
			
			// If a color lookup throws, the color stays 0 (transparent) until a setter supplies
			// it.
			try
			{
				if (animatedLayerColorResId != 0)
				{
					animatedLayerColor = getResources().getColor(animatedLayerColorResId);
				}
				if (iconBackgroundColorResId != 0)
				{
					iconBackgroundColor = getResources().getColor(iconBackgroundColorResId);
				}
				setDotColorId(dotBackgroundColorResId);
			}
			catch (Exception e)
			{
				// No problem, to be set by calling context
			}
			ta.recycle();
		}

		mPaint = new Paint();

		// The children are created before setAnimateOnLayout runs, so the icons exist once init
		// returns.
		setResources();
		// animateOnLayout is still false at this point, so this call sets progress to 100 and the
		// icon first draws fully filled.
		setAnimateOnLayout(animateOnLayout);

	}

	/**
	 * If this method is called with animate set to true, the animation will start automatically when the layout is done laying out the view (i.e. onLayoutChange)
	 * @param animate
	 */
	public void setAnimateOnLayout(boolean animate)
	{
		this.animateOnLayout = animate;
		if (animateOnLayout)
		{
			// Each call with true adds another listener, but all of them share the flag, so only
			// the first layout change after the call starts the animation.
			addOnLayoutChangeListener(new OnLayoutChangeListener()
			{

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					if (animateOnLayout)
					{
						animateOnLayout = false;
						initAnimation();
					}
				}
			});

		}
		else
		{
			progress = 100;
		}

	}

	@SuppressWarnings("deprecation")
	private void setResources()
	{
		// Each child is created only when its drawable id is non-zero, and the code-only
		// constructor leaves both ids at 0. Methods that use iconInit or iconFinal therefore need
		// both to have been created.
		if (iconInitDrawableResId != 0)
		{
			iconInit = new ImageView(getContext());
			iconInit.setId(R.id.animatedIconViewInit);
			iconInit.setImageResource(iconInitDrawableResId);
			if (iconMultiplyColorResId != 0)
			{
				iconInit.setColorFilter(getResources().getColor(iconMultiplyColorResId), PorterDuff.Mode.MULTIPLY);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(iconInit, params);
		}

		if (iconFinalDrawableResId != 0)
		{
			iconFinal = new ImageView(getContext());
			iconFinal.setId(R.id.animatedIconViewFinal);
			iconFinal.setImageResource(iconFinalDrawableResId);
			if (iconMultiplyColorResId != 0)
			{
				iconFinal.setColorFilter(getResources().getColor(iconMultiplyColorResId), PorterDuff.Mode.MULTIPLY);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(iconFinal, params);
		}

	}

	/**
	 * Set both drawableResIds at same time.
	 * 
	 * @param imgResource
	 * @param imgResourcePressed
	 */
	public void setImageResources(int imgResource, int imgResourcePressed)
	{
		// Note the order: the first argument goes to the final icon and the second to the init
		// icon.
		iconFinal.setImageResource(imgResource);
		iconInit.setImageResource(imgResourcePressed);
	}
	
	/**
	 * This method will set the color of the icon to fill when animating the progress
	 * @param colorResId
	 */
	public void setFillColorResId(int colorResId)
	{
		animatedLayerColorResId = colorResId;
		animatedLayerColor = getResources().getColor(animatedLayerColorResId);
		invalidate();
	}


	/**
	 * This method will set the color of the background of the icon.
	 * @param iconBgColorResId
	 */
	public void setIconBackgroundColorResId(int iconBgColorResId)
	{
		iconBackgroundColorResId = iconBgColorResId;
		iconBackgroundColor = getResources().getColor(iconBackgroundColorResId);
		invalidate();
	}

	/**
	 * This method will set the color to multiply the icon drawables resources with
	 * @param iconMultiplyColorResId
	 */
	public void setMultiplyColorResId(int iconMultiplyColorResId)
	{
		this.iconMultiplyColorResId = iconMultiplyColorResId;
		iconInit.setColorFilter(getResources().getColor(iconMultiplyColorResId), PorterDuff.Mode.MULTIPLY);
		iconFinal.setColorFilter(getResources().getColor(iconMultiplyColorResId), PorterDuff.Mode.MULTIPLY);
		invalidate();
	}

	private void initAnimation()
	{
		// The animation runs only when progress is 0 or below; resetAnimation sets progress to 0
		// so that it can restart.
		if (progress > 0)
		{
			return;
		}
		iconFinal.setVisibility(View.INVISIBLE);
		iconInit.setVisibility(View.VISIBLE);

		// Interpolates from 0 to 100 over 250 ms with an ease-in-out curve and pushes each value
		// into progress.
		animator.getHelper().interpolateValue(new AccelerateDecelerateInterpolator(), SCALE_START, SCALE_END, ANIMATION_FILL_DURATION_MS, new AnimationHelper.Callback<Float>()
		{
			@Override
			public void onProgress(Float aFloat)
			{
				// The value is capped at 100 so that the fill circle never grows past the
				// background circle.
				progress = Math.min(aFloat, 100);
				invalidate();
			}

			@Override
			public void onFinished()
			{
				Logger.d("onFinished ");
				// progress is forced to exactly 100 so that the final frame shows a full fill,
				// whatever the last interpolated value was.
				progress = 100;
				iconFinal.setVisibility(View.VISIBLE);
				animator.getHelper().fadeInView(iconFinal, ANIMATION_FADE_IN_DURATION_MS, new Runnable()
				{

					@Override
					public void run()
					{
						// The init icon is hidden only after the final icon has fully faded in, so
						// the two overlap and no blank frame appears.
						iconInit.setVisibility(View.INVISIBLE);
					}
				});
			}
		});
	}

	/**
	 * Will reset animation and start it again
	 */
	public void resetAnimation()
	{
		this.progress = 0;
		initAnimation();
	}

	/**
	 * Set the colorResId of the dot in the center
	 * @param colorResId
	 */
	public void setDotColorId(int colorResId)
	{
		dotBackgroundColorResId = colorResId;
		if (dotBackgroundColorResId != 0)
		{
			dotBackgroundColor = getResources().getColor(dotBackgroundColorResId);
		}
		invalidate();
	}

	public void setIconResource(Drawable id)
	{
		iconFinal.setImageDrawable(id);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{

		Logger.d("onDraw called in initAnimation");
		int x = canvas.getWidth();
		int y = canvas.getHeight();

		// Example: on a 100 × 80 canvas the maximum radius is 80 / 2 = 40.
		int maxRadius = Math.min(x, y) / 2;
	        // Compute the offset
	        int offsetX = getPaddingLeft() - getPaddingRight();
	        int offsetY = getPaddingTop() - getPaddingBottom();
		
		// Example: progress 50 and a maximum radius of 40 give 40 × 50 / 100 = 20.
		int animationRadius = (int) (maxRadius * Math.max(0, Math.min(progress, 100)) / 100);
		mPaint.setStyle(Paint.Style.FILL);
		// Once the fill reaches the full radius, the background circle is skipped because the fill
		// covers it.
		if (animationRadius < maxRadius)
		{
			mPaint.setColor(iconBackgroundColor);
			// Both circles are drawn 4 px inside their radius. The fill circle is drawn with
			// animationRadius - 4, so at a progress of 50 on the 100 × 80 example it has a radius
			// of 16.
			canvas.drawCircle((x + offsetX) / 2, (y + offsetY) / 2, maxRadius - 4, mPaint);
		}
		mPaint.setColor(animatedLayerColor);
		canvas.drawCircle((x + offsetX) / 2, (y + offsetY) / 2, animationRadius - 4, mPaint);
		
		if (dotBackgroundColorResId != 0)
		{
			float dotRadiusPercentage = .25f;
			// The dot is a quarter of the maximum radius, which is 10 px on the 100 × 80 example,
			// and it is drawn over the fill.
			float dotRadius =  maxRadius * dotRadiusPercentage;
			mPaint.setColor(dotBackgroundColor);
			canvas.drawCircle((x + offsetX) / 2, (y + offsetY) / 2, dotRadius, mPaint);
		}
		
		// The children are drawn last, so the icons sit on top of the circles.
		super.dispatchDraw(canvas);
	}

}
