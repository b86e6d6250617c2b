package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that remembers its background resource, so that analytics can tell its color.
 */
public class BaseImageButton extends ImageButton implements BaseView {

	private int bgId;

	public BaseImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getBackgroundId() {
		return bgId;
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		bgId = resid;
	}
}
