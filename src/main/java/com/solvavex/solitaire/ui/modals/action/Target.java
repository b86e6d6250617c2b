/*
 * Lists what an action needs from the screen running it: activity, root view, game result, a
 * handler for timing, an animation overlay and a completion callback.
 */
package com.solvavex.solitaire.ui.modals.action;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.ui.MainActivity;

public interface Target {
	MainActivity getNavManager();

	View getView();

	GameResultEvent getGameResultEvent();

	Handler getHandler();

	FrameLayout getAnimationOverlay();

	void onActionFinished();
}
