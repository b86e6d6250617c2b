/*
 * Base for one step in a sequence of screen actions. getLayoutId defaults to 0.
 */
package com.solvavex.solitaire.ui.modals.action;

public abstract class BaseAction {
	public int getLayoutId() {
		return 0;
	}
	public abstract void perform();
}
