/*
 * A TextView that swaps its typeface for Roboto Bold when the inflated typeface is bold and for
 * Roboto Regular otherwise, loaded through Typefaces, and keeps that typeface across text size
 * changes.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solvavex.solitaire.ui.Typefaces;

public class FontTextView extends TextView {

	/**
	 * Null in the layout editor, where no font is loaded.
	 */
	Typeface tf;

	public FontTextView(Context context) {
		super(context);
		init();
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Standard loading font and setting it to view
	 */
	protected void init() {
		if (!isInEditMode()) {
			// Reads the typeface the super constructor already set from the attributes, so XML
			// bold selects the bold file.
			if (getTypeface() != null && getTypeface().isBold()) {
				tf = Typefaces.get(getContext(), "roboto/Roboto-Bold.ttf");
			} else {
				tf = Typefaces.get(getContext(), "roboto/Roboto-Regular.ttf");
			}
			setTypeface(tf);
		}
	}

	/**
	 * Init used by the constructors that receive attributes
	 */
	protected void init(AttributeSet attrs) {
		// The attributes are not read; this behaves exactly like init().
		init();
	}

	@Override
	public void setTextSize(float size) {
		// Briefly switches to the default typeface while the size changes, then restores the
		// loaded one; without a loaded font the size is set normally.
		if (tf != null) {
			setTypeface(Typeface.DEFAULT);
			super.setTextSize(size);
			setTypeface(tf);
		} else {
			super.setTextSize(size);
		}
	}
}
