/*
 * Callback a CustomEditText invokes when the keyboard back key is pressed.
 */
package com.solvavex.solitaire.feedback;

public interface CustomEditTextImeBackListener {
	void onImeBack(CustomEditText ctrl);
}
