/*
 * Holds one action's points in three parts: getTotal adds all three, while getGameScore leaves out
 * winBonus, so (10, 5, 20) gives 35 and 15.
 */
package com.solvavex.solitaire.game;

public class ActionScore {

    public ActionScore() {
        this(0, 0, 0);
    }

    public ActionScore(int basePoints, int bonusPoints, int winBonus) {
        this.basePoints = basePoints;
        this.bonusPoints = bonusPoints;
        this.winBonus = winBonus;
    }

    public int basePoints, bonusPoints, winBonus;

    public int getTotal() {
        return basePoints + bonusPoints + winBonus;
    }
    public int getGameScore(){
        return basePoints + bonusPoints;
    }
}
