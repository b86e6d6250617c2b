/*
 * Mutable holder of one player's scores after a game. The player is fixed when the object is
 * built, while the total, the points and the two bonuses are set afterwards and stay 0 until their
 * setters are called.
 */
package com.solvavex.solitaire.models;

public class GameResult {
    private Player player;
    private int totalPoints;
    private int points;
    private int firstBonus;
    private int winBonus;

    public GameResult(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getFirstBonus() {
        return firstBonus;
    }

    public void setFirstBonus(int firstBonus) {
        this.firstBonus = firstBonus;
    }

    public int getWinBonus() {
        return winBonus;
    }

    public void setWinBonus(int winBonus) {
        this.winBonus = winBonus;
    }
}
