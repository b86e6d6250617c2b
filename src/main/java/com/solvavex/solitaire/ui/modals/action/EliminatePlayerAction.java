/*
 * Finishes a knockout round by finding the player the knockout rules mark as eliminated in the
 * finished game. It can slide that player's view off to the left on the animation overlay.
 * Afterwards it reports through the callback whether the user stays in the tourney, removing an
 * eliminated opponent first, and then tells the target the action is done. Without animation, or
 * without an overlay, it finishes at once.
 */
package com.solvavex.solitaire.ui.modals.action;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import com.solvavex.async.IOnFinish;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.KnockoutRules;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.ui.anim.ViewAnimator;

import net.zenvevik.android.utils.Logger;

public class EliminatePlayerAction extends BaseAction {
	public static final int DURATION_MS_ANIMATION_ELIMINATE_PLAYER = 1150;
	ViewAnimator animator;
	private final TourneyTarget targetFragment;
	IOnFinish<Boolean> result;
	private final boolean animation;

	public EliminatePlayerAction(TourneyTarget target, IOnFinish<Boolean> result, boolean animation) {
		this.targetFragment = target;
		this.result = result;
		this.animation = animation;
	}

	@Override
	public void perform() {
		animator = new ViewAnimator(targetFragment.getAnimationOverlay());
		final Tourney tourney = (Tourney) targetFragment.getNavManager().getCurrentTourney();
		final Player eliminatedPlayer = KnockoutRules.getEliminated(targetFragment.getGameResultEvent().getGame());
		Logger.d("elimination player " + eliminatedPlayer);
		// Adapters are matched by object identity, and only the first match is handled. If no
		// adapter matches, the loop ends without calling onEliminationFinished.
		for (final PlayerViewAdapter pva : targetFragment.getPlayerViewAdapters()) {
			if (pva.getPlayer() == eliminatedPlayer) {
				if (animation && targetFragment.getAnimationOverlay() != null) {
					pva.setEliminated(true);
					final View animatedView = animator.transferViewToOverlay(pva.getView(), true);
					// The copy on the overlay has no size or position until it is laid out, so the
					// slide waits for the first layout pass. The listener removes itself so the
					// slide starts only once. The removal call changed name in API 16.
					animatedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override public void onGlobalLayout() {
							if (Build.VERSION.SDK_INT >= 16)
								animatedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							else
								animatedView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// The horizontal value is minus width minus left. For example, width
							// 300 at left 40 gives -340, the distance that would put the view's
							// right edge at the overlay's left edge. The accelerate interpolator
							// with factor 3.1 starts slowly and speeds up sharply.
							animator.getHelper().translateView(animatedView, -animatedView.getWidth() - animatedView.getLeft(), animatedView.getTop(), DURATION_MS_ANIMATION_ELIMINATE_PLAYER, new Runnable() {
								@Override
								public void run() {
									onEliminationFinished(eliminatedPlayer, tourney);
								}
							}, new AccelerateInterpolator(3.1f));
						}
					});
				} else {
					onEliminationFinished(eliminatedPlayer, tourney);
				}
				break;
			}
		}
	}

	/**
	 * If the user was eliminated, the callback gets false and the tourney is left unchanged.
	 * Otherwise the opponent is removed before the callback gets true, so the callback sees the
	 * updated tourney. onActionFinished comes last in both cases.
	 */
	public void onEliminationFinished(Player eliminatedPlayer, Tourney tourney) {
		Logger.d("elimination " + eliminatedPlayer);
		if (eliminatedPlayer instanceof User) {
			result.onFinish(false);
		} else {
			tourney.removeOpponent(eliminatedPlayer);
			result.onFinish(true);
		}
		targetFragment.onActionFinished();
	}
}
