/*
 * Waits a fixed number of milliseconds on the target's handler, then calls onActionFinished so the
 * next step starts after the pause.
 */
package com.solvavex.solitaire.ui.modals.action;

import net.zenvevik.android.utils.Logger;

public class DelayAction extends BaseAction {
	Target target;
	long delayMilliseconds = 0;

	/**
	 * The target is taken as a TourneyTarget but only its Target methods are used.
	 */
	public DelayAction(TourneyTarget target, long delayMilliseconds) {
		this.target = target;
		this.delayMilliseconds = delayMilliseconds;
	}

	@Override
	public void perform() {
		Logger.d("delay " + delayMilliseconds);
		target.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				target.onActionFinished();
			}
		}, delayMilliseconds);
	}
}
