/*
 * Defines a three-round tourney against AI opponents on top of BaseTourney. Each setup step
 * advances the round number and raises the level of every remaining opponent. setupFirstRound
 * seeds the levels from the user's level plus per-opponent modifiers. The later steps check that
 * rounds follow FIRST, SECOND, FINAl in order. removeOpponent takes eliminated players out of the
 * shared opponents list that getRoundOpponents returns.
 */
package com.solvavex.solitaire.tourney;

import android.content.Context;

import com.solvavex.build.Assert;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.ai.AiModifier;
import com.solvavex.solitaire.models.Player;

import java.util.List;

import net.zenvevik.android.utils.Logger;

public class Tourney extends BaseTourney {


    public static final int REQUIRED_OPPONENTS = 3;

    public Tourney(Context context, Player user, Shuffle[] shuffles, boolean isAiSequence, List<Player> opponents) {
        super(context, user, shuffles, isAiSequence, opponents);
    }

    @Override
    public int getMaxRound(){
        return TourneyRound.FINAl.getNumber();
    }

    @Override
    protected int getMinRound(){
        return TourneyRound.FIRST.getNumber();
    }

    /**
     * AiLevel.firstRound is called once per opponent; only the first modifiers.length opponents
     * get a new modifier, the rest keep the one they already carry. E.g. a base of 10 with
     * modifier -2 gives level 8.
     */
    @Override
    protected void setupFirstRound() {
        setRound(TourneyRound.FIRST.getNumber());
        Logger.d("user level " + user.getLevel());
        IntegerDimension[] modifiers = AiModifier.getModifier().getInitialOpponentModifier();
        for (int i = 0; i < opponents.size(); i++) {
            int level = AiLevel.firstRound(user.getLevel(),isAiSequence());

            if (i < modifiers.length){
                opponents.get(i).setLevelModifier(modifiers[i].get());
            }
            Logger.d(opponents.get(i).getName() + "starting level modifier is " + opponents.get(i).getLevelModifier());
            opponents.get(i).setLevel(level +opponents.get(i).getLevelModifier());

        }


    }

    @Override
    protected void setupSecondRound() {

        // Requires the first round to be current, so a round cannot be skipped or repeated.
        Assert.True(getRound() == TourneyRound.FIRST.getNumber(), " can't setup second round when round is " + getRound());
        setRound(TourneyRound.SECOND.getNumber());

        for (Player opponent : opponents) {
            int newLevel = AiLevel.secondRound(opponent.getLevel(),isAiSequence());
            Logger.d("upgrading opponent from " + opponent.getLevel() + " to " + newLevel);
            opponent.setLevel(newLevel);
        }
    }

    @Override
    protected void setupFinalMatch() {

        Assert.True(getRound() == TourneyRound.SECOND.getNumber(), " can't setup third round when round is " + getRound());
        setRound(TourneyRound.FINAl.getNumber());

        for (Player opponent : opponents) {
            // The final uses the same secondRound step, applied to the level each opponent reached
            // in round two.
            int newLevel = AiLevel.secondRound(opponent.getLevel(),isAiSequence());

            Logger.d("upgrading opponent from " + opponent.getLevel() + " to " + newLevel);
            opponent.setLevel(newLevel);
        }
    }


    /**
     * Removes by equals from the live list, so holders of the list from getRoundOpponents see the
     * change; the checks reject null, the user and players not in the list.
     */
    @Override
    public void removeOpponent(Player player){
        Assert.True(player != null, "Trying to eliminate opponent with null ref");
        Assert.True( player != user && opponents.contains(player)  , "Trying to eliminate an opponent that that is not in this tourney");
        Assert.True(opponents.size() > 0, "No opponents to eliminate");
        Logger.d("eliminating opponent " + player);

        opponents.remove(player);
    }

    @Override
    public List<Player> getRoundOpponents() {
        //TODO:consider returning a defensive copy
        return opponents;
    }

}
