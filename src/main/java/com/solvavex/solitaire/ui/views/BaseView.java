package com.solvavex.solitaire.ui.views;

/**
 * Exposes one getter for the integer id of a view's background.
 */
public interface BaseView
{
	public int getBackgroundId();
}
