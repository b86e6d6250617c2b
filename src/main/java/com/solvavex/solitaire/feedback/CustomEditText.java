package com.solvavex.solitaire.feedback;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * EditText that reports the back key closing the soft keyboard.
 * While it has the focus (keyboard up) the header image is hidden to make room; it is shown again on back.
 */
public class CustomEditText extends EditText {

	private CustomEditTextImeBackListener mOnImeBack;
	private CustomEditText mEditText;
	private ImageView mHeader;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param listener told when back closes the keyboard
	 * @param editText the control reported to the listener, which loses the focus on back
	 * @param header   image hidden while the control has the focus (may be null)
	 */
	public void setOnEditTextImeBackListener(CustomEditTextImeBackListener listener, CustomEditText editText,
			ImageView header) {
		mOnImeBack = listener;
		mEditText = editText;
		mHeader = header;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused && mHeader != null) {
			mHeader.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mHeader != null) {
				mHeader.setVisibility(View.VISIBLE);
			}
			CustomEditText ctrl = mEditText != null ? mEditText : this;
			// focusable again on the next touch
			ctrl.setFocusableInTouchMode(false);
			ctrl.clearFocus();
			if (mOnImeBack != null) {
				mOnImeBack.onImeBack(ctrl);
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
