/*
 * An ImageView that tints both its image and its background by multiplying them with a color read
 * from XML attributes. A second, pressed color is used instead while the pressed flag is set and
 * that color is defined.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solvavex.solitaire.R;

/**
 * Custom Image View that applies a multiply color filter, with an optional pressed color
 */
public class BaseBackgroundView extends ImageView
{
	
	/**
	 * Both fields hold color resource ids; 0 means no color was given.
	 */
	int multiplyColorResId;
	int multiplyColorPressedResId;
	boolean pressed = false;
	
	public BaseBackgroundView(Context context)
	{
		super(context);
		init(null);
	}

	public BaseBackgroundView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	public BaseBackgroundView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				pressed = true;
			default:
				pressed = false;
		}
		return super.onTouchEvent(event);
	}



	public void init(AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BaseBackgroundView, 0, 0);
			// The attributes are read by index: 0 is the normal color and 1 is the pressed color.
			multiplyColorResId = ta.getResourceId(0, 0);
			multiplyColorPressedResId = ta.getResourceId(1, 0);
			ta.recycle();
		}
		
		// Also runs for the code-only constructor; with no attributes both ids stay 0 and no
		// filter is applied.
		setResources();
		
	}
	
	
	private void setResources()
	{
		if (multiplyColorResId != 0)
		{
			// Falls back to the normal color when no pressed color is defined, even while pressed.
			int multiplyDrawableResId = (multiplyColorPressedResId != 0 && pressed) ? multiplyColorPressedResId : multiplyColorResId;
			setColorFilter(getResources().getColor(multiplyDrawableResId),PorterDuff.Mode.MULTIPLY);
			// Requires a background drawable whenever a multiply color is set, since
			// getBackground() is dereferenced here.
			getBackground().setColorFilter(getResources().getColor(multiplyDrawableResId),PorterDuff.Mode.MULTIPLY);
		}
		invalidate();
	}
	
}
