package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size (down to a minimum) so that the text fits its width on one line.
 * The text size it starts from is the one set in the layout.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	private float maxTextSize;
	private boolean needsResize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		needsResize = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// measure the new text at the full size again, it is shrunk on layout
		if (maxTextSize > 0 && getTextSize() != maxTextSize) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		}
		needsResize = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			needsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || needsResize) {
			resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void resizeText(int width) {
		CharSequence text = getText();
		if (width <= 0 || text == null || text.length() == 0 || maxTextSize <= 0) {
			return;
		}
		needsResize = false;

		float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minTextSize && paint.measureText(text, 0, text.length()) > width) {
			size = Math.max(minTextSize, size - 1);
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
