package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that remembers its background resource, so that analytics can tell its color.
 */
public class BaseButton extends Button implements BaseView {

	private int bgId;

	public BaseButton(Context context) {
		super(context);
	}

	public BaseButton(Context context, AttributeSet attrs) {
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
