/*
 * An action that can also build its own view from an inflater, a container and saved state.
 */
package com.solvavex.solitaire.ui.modals.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseInitAction extends BaseAction {
	public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

}
