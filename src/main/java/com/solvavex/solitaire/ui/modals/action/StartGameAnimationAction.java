/*
 * Runs a 3, 2, 1, go countdown on imgCountDown. One runnable is posted on the target's handler.
 * Each run increments state and calls updateCounter, which shows the matching image, plays the
 * scale animation and reposts the runnable after 1000 ms. At state 5 no case matches, so the
 * countdown stops and onActionFinished is called, about four seconds after the first image.
 */
package com.solvavex.solitaire.ui.modals.action;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.anim.BaseAnimator;
import com.solvavex.solitaire.ui.anim.TourneyAnimator;

public class StartGameAnimationAction extends BaseAction {
	private final int SCALE_DIGIT_DURATION = 1000;
	private BaseAnimator animator;
	Target target;
	ImageView imgCounter;
	int state;
	RelativeLayout.LayoutParams lp;
	public StartGameAnimationAction(TourneyTarget target) {
		this.target = target;
	}

	@Override
	public void perform() {
		// Without a root view nothing is posted, so onActionFinished is not called.
		if (target.getView() != null) {
			imgCounter = (ImageView) target.getView().findViewById(R.id.imgCountDown);

			animator = new TourneyAnimator(target.getAnimationOverlay());
			target.getHandler().post(updateRunnable);
		}
	}

	Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			state++;
			if (!updateCounter()) {
				// removeCallbacks drops any pending copy of the runnable before the target is told
				// the countdown ended.
				target.getHandler().removeCallbacks(updateRunnable);
				target.onActionFinished();
			}
		}
	};

	private boolean updateCounter() {
		boolean updated = false;
		// The counter is made visible on every tick, including the final one that shows nothing
		// new.
		imgCounter.setVisibility(View.VISIBLE);
		switch (state) {
			case 1:
				lp = (RelativeLayout.LayoutParams) imgCounter.getLayoutParams();
				imgCounter.setImageResource(R.drawable.countdown_3);
				animateCountdown();
				updated = true;
				break;
			case 2:
				imgCounter.setImageResource(R.drawable.countdown_2);
				animateCountdown();
				updated = true;
				break;
			case 3:
				imgCounter.setImageResource(R.drawable.countdown_1);
				animateCountdown();
				updated = true;
				break;
			case 4:
				imgCounter.setImageResource(R.drawable.countdown_go);
				animateCountdown();
				updated = true;
				break;
		}
		if (updated) {
			target.getHandler().postDelayed(updateRunnable, SCALE_DIGIT_DURATION);
		}
		return updated;
	}

	private void animateCountdown() {
		// The activity returned by getNavManager serves as the context for loading the animation.
		Animation scaleCountdown = AnimationUtils.loadAnimation(target.getNavManager(), R.anim.anim_scale_countdown);
		imgCounter.startAnimation(scaleCountdown);
	}
}
