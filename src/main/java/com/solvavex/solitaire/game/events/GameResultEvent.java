/*
 * Collects the outcome of a finished game in one event object filled through setters. It holds the
 * game, tourney, round, status, both players' results, timing and AI details. Most setters return
 * this so they can be chained, but setSessionId, setSyncResults and setPlaySequence return void
 * and end a chain. isWin, isTourneyWin and isTourneyEnd derive the outcome from gameStatus, round
 * and the tourney's maximum round.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.tourney.BaseTourney;

import java.util.HashMap;

public class GameResultEvent extends BaseEvent {

    /**
     * Only WON and WON4K count as wins; ABBANDON is neither a win nor a tourney end.
     */
    public enum GameStatus {
        ABBANDON, FORFEIT, LOST, WON, WON4K
    }

    private Game game;
    String sessionId;
    BaseTourney tourney;

    boolean aiFinished4K;

    boolean isWorldTour;
    boolean aiStuck;
    int aiStuckTime;
    int round;

    int magicUsed;
    private HashMap<Integer, SolitaireBoard> boardPositions;
    long time;
    /**
     * Starts as true unless setSyncResults changes it.
     */
    boolean syncResults = true;
    private boolean isFirstTourney = false;
    private int shuffle;
    private boolean ftue;
    /**
     * The player's and opponent's results are kept separately, and neither affects isWin, which
     * reads only gameStatus.
     */
    private GameResult playerResult;
    private GameResult opponentResult;
    GameStatus gameStatus;
    private int sentToFoundation;
    private long lastFoundationTime;

    /**
     * Marked transient, so Java serialization leaves it out.
     */
    private transient PlaySequence playSequence;

    int aiLevel;

    /**
     * Only the sender is required; every other field keeps its declared or default value until
     * set.
     */
    public GameResultEvent(Object sender) {
        super(sender);

        boardPositions = new HashMap<Integer, SolitaireBoard>();
    }

    public BaseTourney getTourney() {
        return tourney;
    }

    /**
     * Must be set before isTourneyWin is asked about a win.
     */
    public GameResultEvent setTourney(BaseTourney tourney) {
        this.tourney = tourney;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isSyncResults() {
        return syncResults;
    }

    public void setSyncResults(boolean syncResults) {
        this.syncResults = syncResults;
    }

    public boolean isFirstTourney() {
        return isFirstTourney;
    }

    public GameResultEvent setFirstTourney(boolean isFirstTourney) {
        this.isFirstTourney = isFirstTourney;
        return this;
    }

    public void setPlaySequence(PlaySequence playSequence) {
        this.playSequence = playSequence;
    }

    public PlaySequence getPlaySequence() {
        return playSequence;
    }

    public GameResultEvent setSentToFoundation(int sentToFoundation) {
        this.sentToFoundation = sentToFoundation;
        return this;
    }

    public int getSentToFoundation() {
        return sentToFoundation;
    }

    public GameResultEvent setLastFoundationTime(long lastFoundationTime) {
        this.lastFoundationTime = lastFoundationTime;
        return this;
    }

    public long getLastFoundationTime() {
        return lastFoundationTime;
    }


    public int getShuffle() {
        return shuffle;
    }

    public GameResultEvent setShuffle(int shuffle) {
        this.shuffle = shuffle;
        return this;
    }

    public boolean isWorldTour() {
        return isWorldTour;
    }

    public GameResultEvent setWorldTour(boolean worldTour) {
        isWorldTour = worldTour;
        return this;
    }

    public GameResult getPlayerResult() {
        return playerResult;
    }

    public GameResultEvent setPlayerResult(GameResult playerResult) {
        this.playerResult = playerResult;
        return this;
    }

    public GameResult getOpponentResult() {
        return opponentResult;
    }

    public GameResultEvent setOpponentResult(GameResult opponentResult) {
        this.opponentResult = opponentResult;
        return this;
    }

    public int getAiLevel() {
        return aiLevel;
    }

    public GameResultEvent setAiLevel(int aiLevel) {
        this.aiLevel = aiLevel;
        return this;
    }

    public boolean isAiFinished4K() {
        return aiFinished4K;
    }

    public GameResultEvent setAiFinished4K(boolean aiFinished) {
        this.aiFinished4K = aiFinished;
        return this;
    }

    public boolean isAiStuck() {
        return aiStuck;
    }

    public GameResultEvent setAiStuck(boolean aiStuck) {
        this.aiStuck = aiStuck;
        return this;
    }

    public int getAiStuckTime() {
        return aiStuckTime;
    }

    public GameResultEvent setAiStuckTime(int aiStuckAt) {
        this.aiStuckTime = aiStuckAt;
        return this;
    }

    public GameStatus getGameStatus() {
        return gameStatus;
    }

    public GameResultEvent setGameStatus(GameStatus gameStatus) {
        this.gameStatus = gameStatus;
        return this;
    }

    public int getRound() {
        return round;
    }

    public GameResultEvent setRound(int round) {
        this.round = round;
        return this;
    }

    public int getMagicUsed() {
        return magicUsed;
    }

    public GameResultEvent setMagicUsed(int magicUsed) {
        this.magicUsed = magicUsed;
        return this;
    }


    public long getTime() {
        return time;
    }

    public GameResultEvent setTime(long time) {
        this.time = time;
        return this;
    }

    /**
     * Returns false while gameStatus is still null, as it is until setGameStatus is called.
     */
    public boolean isWin() {
        return gameStatus == GameStatus.WON4K || gameStatus == GameStatus.WON;
    }

    /**
     * Calls tourney.getMaxRound() only when isWin() is true, since && stops early, so a win needs
     * a tourney to be set. For example, status WON in round 3 of a three-round tourney gives true,
     * and in round 2 gives false.
     */
    public boolean isTourneyWin() {
        return isWin() && round == tourney.getMaxRound();
    }

    /**
     * A tourney ends on FORFEIT, LOST or a win in its final round; an earlier-round win or
     * ABBANDON does not end it.
     */
    public boolean isTourneyEnd() {
        return gameStatus == GameStatus.FORFEIT || gameStatus == GameStatus.LOST || isTourneyWin();
    }

    public boolean isFtue() {
        return ftue;
    }

    public GameResultEvent setFtue(boolean ftue) {
        this.ftue = ftue;
        return this;
    }

    public GameResultEvent setGame(Game game) {
        this.game = game;
        return this;
    }

    public Game getGame() {
        return game;
    }
}
