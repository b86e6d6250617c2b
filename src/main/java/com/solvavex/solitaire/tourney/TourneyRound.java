/*
 * Numbers the three tourney rounds from 1, returned by getNumber.
 */
package com.solvavex.solitaire.tourney;

public enum TourneyRound {
    FIRST(1),
    SECOND(2),
    FINAl(3);

    private int roundNumber;

    private TourneyRound(int roundNumber) {

        this.roundNumber = roundNumber;
    }

    public int getNumber() {
        return roundNumber;
    }
}
