/*
 * Shows the tourney tree before a game. It queues three actions in order: player setup, a zero
 * delay and the start-game animation. It clears the tourney-won flag, limits rotation by a feature
 * flag until detach, reports no game result, and swallows back presses.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.modals.action.DelayAction;
import com.solvavex.solitaire.ui.modals.action.InitTourneyPlayersAction;
import com.solvavex.solitaire.ui.modals.action.StartGameAnimationAction;
import com.solvavex.solitaire.ui.modals.action.TourneyTarget;

import java.util.ArrayList;
import java.util.List;

public class TourneyGameStartFragment extends BaseActionFragment implements TourneyTarget {

    /**
     * Starts as an empty list; the actions read and replace it through the TourneyTarget getters
     * and setters.
     */
    List<PlayerViewAdapter> playerViewAdapters = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_knockout_tourney;
    }

    @Override
    public String getScreenName() {
        return "Tourney Tree";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the three actions are pushed.
        setFinishOnEmptyQueue(true);
        push(new InitTourneyPlayersAction(this));
        // A delay of 0 between player setup and the start animation.
        push(new DelayAction(this, 0));
        push(new StartGameAnimationAction(this));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TourneyHelper th = getNavManager().getTourneyHelper();
        // The tourney helper can be null; the won flag is reset only when it exists.
        if (th != null) {
            th.setTourneyWon(false);
        }
        setCanRotate(Config.enabled(FeatureDef.FT_ORIENTATION_IN_GAME));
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
    protected boolean hasAnimationOverlay() {
        return true;
    }

    @Override
    public GameResultEvent getGameResultEvent() {
        // There is no game result at the start of a game.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // back is consumed so the game start screen can't be left
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Turns rotation back on after the flag-based limit.
        setCanRotate(true);
    }
}
