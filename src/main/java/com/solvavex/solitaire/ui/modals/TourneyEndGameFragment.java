/*
 * Plays the elimination sequence after a tourney game by pushing actions onto the action queue of
 * the base fragment. It first sets up the players, adds a delay when the elimination animation is
 * enabled, and then runs the elimination. The elimination callback can push a further delay and a
 * start-game animation. The actions read and write the player view adapters through the
 * TourneyTarget getters and setters. Rotation follows a feature flag while the fragment is shown
 * and is turned back on in onDetach.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.solvavex.async.IOnFinish;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.ui.modals.action.DelayAction;
import com.solvavex.solitaire.ui.modals.action.EliminatePlayerAction;
import com.solvavex.solitaire.ui.modals.action.InitGamePlayersAction;
import com.solvavex.solitaire.ui.modals.action.StartGameAnimationAction;
import com.solvavex.solitaire.ui.modals.action.TourneyTarget;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

/**
 * Modal for showing player elimination
 */
public class TourneyEndGameFragment extends BaseEndGameFragment implements TourneyTarget {

    /**
     * True when the FTUE step is above 2. It decides whether the first delay is pushed, it is
     * passed on to EliminatePlayerAction, and it decides whether onActivityCreated hides the
     * container.
     */
    private boolean eliminateAnimation;
    /**
     * Starts as an empty list; the actions replace it through setPlayerViewAdapters.
     */
    List<PlayerViewAdapter> playerViewAdapters = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_knockout_tourney;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanRotate(Config.enabled(FeatureDef.FT_ORIENTATION_IN_GAME));
        // hide elimination overlay if this is the first screen ever
        eliminateAnimation = getNavManager().getFtueStepHelper().getStep() > 2;
        // Set before any action is pushed.
        setFinishOnEmptyQueue(true);
        push(new InitGamePlayersAction(this));
        if (eliminateAnimation) {
            push(new DelayAction(this, 500));
        }
        // The callback receives whether the player won. It reports that through onPlayerWin and
        // may extend the queue after the elimination.
        push(new EliminatePlayerAction(this, new IOnFinish<Boolean>() {
            @Override
            public void onFinish(Boolean aBoolean) {
                Logger.d("elimination won = " + aBoolean);

                onPlayerWin(aBoolean);

                // The round is read after onPlayerWin has run. Example: round 2 of max 3 with a
                // win pushes the delay and the animation; round 3 of 3 pushes nothing more.
                int nexRound = getNavManager().getCurrentTourney().getRound();
                if (aBoolean && nexRound < getNavManager().getCurrentTourney().getMaxRound()) { // in final, don't bother to animate at this moment
                    push(new DelayAction(TourneyEndGameFragment.this, 1000));
                    push(new StartGameAnimationAction(TourneyEndGameFragment.this));
                }
            }
        }, eliminateAnimation));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCanRotate(Config.enabled(FeatureDef.FT_ORIENTATION_IN_GAME));
        // Only the case without the animation, FTUE step 2 or below, goes on to hide the
        // container.
        if (eliminateAnimation) return;
        // hide contestants
        findViewById(R.id.container).setVisibility(View.INVISIBLE);
    }

    @Override
    public List<PlayerViewAdapter> getPlayerViewAdapters() {
        return playerViewAdapters;
    }

    @Override
    public void setPlayerViewAdapters(List<PlayerViewAdapter> playerViewAdapters) {
        this.playerViewAdapters = playerViewAdapters;
    }

    @Override
    protected void onClose() {
        // Closing goes through handleNavigation rather than back handling.
        handleNavigation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the flag-based rotation setting once the modal is gone.
        setCanRotate(true);
    }

    @Override
    protected boolean hasAnimationOverlay() {
        return true;
    }
}
