package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.solvavex.solitaire.ui.Typefaces;

/**
 * Button using the Roboto font (bold when the text style is bold).
 */
public class FontButton extends BaseButton {

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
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
}
