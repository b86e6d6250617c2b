/*
 * Base for rules in games with several opponents, reacting to opponent card moves and score
 * changes. Extending Handler lets subclasses handle Android messages.
 */
package com.solvavex.solitaire.game;

import android.os.Handler;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.tourney.KnockoutRules;

import java.util.List;

public abstract class MultipleOpponentRules extends Handler {

    /**
     * Opponent slot view ids, ordered from the fourth knockout slot down to the first.
     */
    public static final int[] OPPONENT_RES_IDS = new int[] {R.id.knockout_4, R.id.knockout_3, R.id.knockout_2, R.id.knockout_1};

    /**
     * Always returns knockout rules, whatever game is passed.
     */
    public static MultipleOpponentRules get(Game game, List<PlayerViewAdapter> originViews) {
        return new KnockoutRules(game, originViews);
    }

    public abstract void onOpponentCardMoved();

    public abstract void onScoreChanged();

}
