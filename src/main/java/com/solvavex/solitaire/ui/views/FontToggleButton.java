/*
 * A ToggleButton that loads Roboto Bold or Regular according to the inflated typeface's boldness,
 * the same way FontTextView does, and remembers the last background resource id so it can report
 * it through BaseView.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.solvavex.solitaire.ui.Typefaces;

public class FontToggleButton extends ToggleButton implements BaseView {

	public FontToggleButton(Context context) {
		super(context);
		init();
	}

	public FontToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FontToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (!isInEditMode()) {
			if (getTypeface() != null && getTypeface().isBold()) {
				setTypeface(Typefaces.get(getContext(),
						"roboto/Roboto-Bold.ttf"));
			} else {
				setTypeface(Typefaces.get(getContext(),
						"roboto/Roboto-Regular.ttf"));
			}
		}
	}

	/**
	 * Stays 0 until setBackgroundResource is called; backgrounds set through other setters are not
	 * recorded.
	 */
	private int bgId;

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
