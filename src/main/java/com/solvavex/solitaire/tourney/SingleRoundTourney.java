/*
 * A tourney that ends after one round: its minimum and maximum round are both 1, no further round
 * is set up, and the opponents passed to the constructor serve as the round's opponents unchanged.
 */
package com.solvavex.solitaire.tourney;

import android.content.Context;

import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.models.Player;

import java.util.List;

public class SingleRoundTourney extends Tourney {

    @Override
    public int getMaxRound(){
        return 1;
    }

    @Override
    protected int getMinRound(){
        return 1;
    }

    @Override
    public boolean setupNextRound(){
        // no next matches
        return false;
    }

    @Override
    public List<Player> getRoundOpponents() {
        // For single round tourneys we already have the final ops
        return opponents;
    }

    public SingleRoundTourney(Context context, Player user, Shuffle[] shuffles, boolean isAiSequence, List<Player> opponents){
        super(context, user, shuffles, isAiSequence, opponents);

    }
}
