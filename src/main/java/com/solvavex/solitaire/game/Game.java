/*
 * Runs one round of a multi-player solitaire match. It deals a board for the user and one for each
 * opponent, with each opponent board driven by an AI player, or it rebuilds those boards from a
 * saved GameState. While registered on the global event bus, it turns player state changes into
 * game state events such as countdowns or a finish with scores. When the user stops, it starts
 * staggered forfeit timers for the AI opponents. The init state registers the game on the bus and
 * over unregisters it, while pause, resume and endGame pass on to the user board and every AI
 * player.
 */
package com.solvavex.solitaire.game;

import android.os.SystemClock;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Assert;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.PlayerStateChangedEvent;
import com.solvavex.solitaire.game.helpers.ScoreHelper;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.KnockoutRules;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.zenvevik.android.utils.Logger;

public class Game {
    public static final int STAGE_THIRD_STUCK = 0;
    public static final int STAGE_SECOND_STUCK = 1;
    public static final int STAGE_FIRST_STUCK = 2;
    /**
     * One row per forfeit order: a base in seconds, then a random spread in seconds; see
     * computeGiveUpTime.
     */
    public final static int[][] FORFEIT_TIMING_SECONDS = {{20, 10}, {13, 2}, {8, 2}};
    List<AiPlayer> aiPlayers;
    public static int debugShuffleValue = -1;
    private State state = State.init;
    private List<Player> opponents;
    private SolitaireBoard playerBoard;
    private List<SolitaireBoard> opponentBoards, allPlayerBoards;
    private ScoreHelper scoreHelper;
    private boolean isRunning = false;
    private long start;
    private int aiPassesPerRound = 0;

    public void resetAiPasses() {
        this.aiPassesPerRound = 0;
    }

    public void incrementAiPasses() {
        aiPassesPerRound++;
    }

    public int getAiPassesPerRound() {
        return aiPassesPerRound;
    }

    public static enum State {init, ready, over}

    /**
     * Every deck, the opponents' and the user's, is shuffled with the same value from shuffle, and
     * debugShuffleValue keeps that value. allPlayerBoards lists the opponents first and the user's
     * board last.
     */
    public void init(Player player, List<Player> opponents, Shuffle shuffle) {
        Logger.d("shuffle " + shuffle);
        debugShuffleValue = shuffle.getShuffle();
        aiPlayers = new ArrayList<AiPlayer>();
        this.opponents = opponents;
        opponentBoards = new ArrayList<SolitaireBoard>();
        allPlayerBoards = new ArrayList<SolitaireBoard>();
        scoreHelper = new ScoreHelper(this);

        for (int i = 0; i < opponents.size(); i++) {
            Deck opponentDeck = new Deck();
            opponentDeck.shuffle(shuffle.getShuffle());
            SolitaireBoard opponentBoard = new SolitaireBoard(opponents.get(i));
            opponentBoard.setScoreHelper(scoreHelper);
            initBoard(opponentBoard, opponentDeck);
            AiPlayer aiPlayer = new AiPlayer(opponentBoard, opponents.get(i).getLevel());
            aiPlayers.add(aiPlayer);
            opponentBoards.add(opponentBoard);
        }

        playerBoard = new SolitaireBoard(player);
        playerBoard.setScoreHelper(scoreHelper);
        allPlayerBoards.addAll(opponentBoards);
        allPlayerBoards.add(playerBoard);
        Deck playerDeck = new Deck();
        playerDeck.shuffle(shuffle.getShuffle());
        initBoard(playerBoard, playerDeck);
        set(State.init);
    }

    /**
     * Rebuilds a match from saved boards. Opponents and saved boards are paired by index, so both
     * lists must have the same order and size, as the assertion checks. A board saved without a
     * player gets its opponent back here.
     */
    public void init(GameState gameState, Player player, List<Player> opponents) {

        scoreHelper = new ScoreHelper(this);
        playerBoard = gameState.getPlayerBoard();
        playerBoard.setPlayer(player);
        playerBoard.setScoreHelper(scoreHelper);
        this.opponents = opponents;
        opponentBoards = gameState.getOpponentBoards();
        allPlayerBoards = new ArrayList<SolitaireBoard>();

        aiPlayers = new ArrayList<AiPlayer>();
        Assert.True(opponentBoards.size() == opponents.size(),"number of opponents is different number of boards") ;

        for (int i = 0; i < opponents.size(); i++) {
            if (opponentBoards.get(i).getPlayer() == null) {
                opponentBoards.get(i).setPlayer(opponents.get(i));
            }

            AiPlayer aiPlayer = new AiPlayer(opponentBoards.get(i), opponents.get(i).getLevel());
            aiPlayers.add(aiPlayer);
            opponentBoards.get(i).setScoreHelper(scoreHelper);
        }

        allPlayerBoards.addAll(opponentBoards);
        allPlayerBoards.add(playerBoard);
        set(gameState.getGame().state);
        // set registers only for the init state, so a restored game in the ready state is
        // registered here, and a restored game in the over state stays off the bus.
        if (state == State.ready)
            GlobalEventBus.get().register(this);
        setStart(gameState.getStart());

    }

    /**
     * Copies each AI board into a fresh board with no player, in the current order of aiPlayers,
     * which initOpponentEarlyStuck may have shuffled.
     */
    public List<SolitaireBoard> saveOpponentBoards() {

        List<SolitaireBoard> savedBoards = new ArrayList<SolitaireBoard>();
        for (AiPlayer aiPlayer : aiPlayers) {
            SolitaireBoard board = aiPlayer.getGameBoard();
            SolitaireBoard newBoard = new SolitaireBoard(null);
            board.saveState(newBoard);
            savedBoards.add(newBoard);
        }

        return savedBoards;
    }

    private void initBoard(SolitaireBoard board, Deck deck) {
        board.initBoard(deck);
        board.setScoreHelper(scoreHelper);

    }

    /**
     * The cast truncates the seconds before scaling. Index 0 gives 20000 to 29000 ms, index 1
     * gives 13000 to 14000, index 2 gives 8000 to 9000, and any index from 3 up gives 30000.
     */
    private long computeGiveUpTime(int opponentCount) {

        long ms = 30000;
        if (opponentCount < FORFEIT_TIMING_SECONDS.length)
            ms = (long) (FORFEIT_TIMING_SECONDS[opponentCount][0] + Math.random() * ((FORFEIT_TIMING_SECONDS[opponentCount][1]))) * 1000;
        return ms;
    }

    @Subscribe
    public void onState(PlayerStateChangedEvent e) {

        Logger.d("PlayerStateChangedEvent " + e.state + " player " + e.player);
        // Events from the user's board and from the opponents' boards are handled apart. Either
        // one winning posts FINISH_WITH_SCORE. The user stopping starts the opponent forfeit
        // timers and the user countdown, and an opponent getting stuck starts that opponent's
        // countdown.
        if (e.sender == playerBoard) {

            switch (e.state) {

                case STATE_STUCK:
                    Logger.d("User: STATE_STUCK No moves left");
                    break;
                case STATE_WIN:
                  GlobalEventBus.get().post(new GameStateChangedEvent(Game.this, GameStateChangedEvent.GameState.FINISH_WITH_SCORE,e.player));
                    break;
                case STATE_STOP:
                   initOpponentEarlyStuck();
                    GlobalEventBus.get().post(new GameStateChangedEvent(Game.this, GameStateChangedEvent.GameState.START_PLAYER_COUNTDOWN,e.player));

                    break;
            }

        } else {

            switch (e.state) {
                case STATE_STUCK:
                    Logger.d("STATE_STUCK player " + e.player);
                    GlobalEventBus.get().post(new GameStateChangedEvent(Game.this, GameStateChangedEvent.GameState.START_OPPONENT_COUNTDOWN,e.player));
                    break;
                case STATE_WIN:
                    Logger.d("STATE_WIN player "+ e.player);
                    GlobalEventBus.get().post(new GameStateChangedEvent(Game.this, GameStateChangedEvent.GameState.FINISH_WITH_SCORE, e.player));
                    break;
                case STATE_STOP:
                    Logger.d("STATE_STOP player " + e.player + " " + isAnyOpponentUnstuck());
                    // An opponent stopping ends the game only when no opponent remains unstuck.
                    if (!isAnyOpponentUnstuck())
                        GlobalEventBus.get().post(new GameStateChangedEvent(this, GameStateChangedEvent.GameState.FINISH_WITH_SCORE,e.player));
                    break;
            }
        }
    }

    /**
     * Shuffles aiPlayers in place so each opponent's timing is random, then numbers only the AI
     * players that have no timer yet. Three fresh opponents get 20 to 29, 13 to 14 and 8 to 9
     * seconds.
     */
    private void initOpponentEarlyStuck() {
        long seed = System.nanoTime();
        Collections.shuffle(aiPlayers, new Random(seed));
        int opponentCount = 0;
        for (AiPlayer aiPlayer : aiPlayers) {
            if (!aiPlayer.isForfeitTimerStarted()) {
                aiPlayer.setupForfeitTimer(computeGiveUpTime(opponentCount++));
            }
        }


    }

    public boolean isOver() {
        return state == State.over;
    }

    public void set(State state) {
        this.state = state;

        if (state == State.init)
            GlobalEventBus.get().register(this);
        else if (state == State.over) {
            try {
                GlobalEventBus.get().unregister(this);
            } catch (Exception e) {
                //not registered
            }
        }
    }

    public boolean isReady() {
        return state == State.ready;
    }


    public List<SolitaireBoard> getAllPlayerBoards() {
        return allPlayerBoards;
    }

    public void setOpponentsStuck(boolean stuck) {
        for (Player player : getOpponents()) {
            player.setStuck(stuck);
        }
    }

    public List<Player> getOpponents() {
        return opponents;
    }

    public boolean isAnyOpponentStuck() {

        return isAnyOpponentStuckState(true);
    }

    public boolean isAnyOpponentUnstuck() {

        return isAnyOpponentStuckState(false);
    }

    /**
     * True when at least one opponent's stuck flag equals the argument, because the negated XOR is
     * true on equality. An empty opponent list gives false.
     */
    protected boolean isAnyOpponentStuckState(boolean stuck) {
        boolean result = false;

        for (Player player : getOpponents())
            result |= !(player.isStuck() ^ stuck);

        return result;
    }

    public AiPlayer getAiPlayerForBoard(SolitaireBoard board) {
        for (AiPlayer player : aiPlayers)
            if (player.getGameBoard() == board)
                return player;

        throw new RuntimeException("no ai player found for board " + board);
    }

    /**
     * A board held by a User has no AI player, so none is removed; any other board must belong to
     * an AI player. The opponents list itself is left unchanged.
     */
    public void removeBoard(SolitaireBoard eliminatedBoard) {

        AiPlayer eliminatedAiPlayer = null;
        if (!(eliminatedBoard.getPlayer() instanceof User)) {
            for (AiPlayer ai : aiPlayers)
                if (ai.getGameBoard() == eliminatedBoard) {
                    eliminatedAiPlayer = ai;
                    break;
                }
            Assert.True(eliminatedAiPlayer != null," Couldn't find ai player to eliminate for board " + eliminatedBoard);
            aiPlayers.remove(eliminatedAiPlayer);
        }

        opponentBoards.remove(eliminatedBoard);
        allPlayerBoards.remove(eliminatedBoard);
    }

    public SolitaireBoard getPlayerBoard() {
        return playerBoard;
    }

    public List<SolitaireBoard> getOpponentBoards() {
        return opponentBoards;
    }

    public State getState() {
        return state;
    }


    /**
     * Each AI board is paused and its AI stopped; resume does the same steps in reverse.
     */
    public void pause() {
        isRunning = false;
        if (playerBoard != null)
            playerBoard.onPause();
        for (AiPlayer aiPlayer : aiPlayers) {
            if (aiPlayer.getGameBoard() != null)
                aiPlayer.getGameBoard().onPause();
            aiPlayer.stop();
        }

    }


    public void resume() {
        isRunning = true;
        if (playerBoard != null)
            playerBoard.onResume();
        for (AiPlayer aiPlayer : aiPlayers) {
            if (aiPlayer.getGameBoard() != null)
                aiPlayer.getGameBoard().onResume();
            aiPlayer.start();

        }

    }

    public void endGame() {
        isRunning = false;
        for (AiPlayer aiPlayer : aiPlayers) {

            aiPlayer.endGame();
        }
    }

    /**
     * Needs at least one AI player. max starts at 0, so if no score is above 0 the first AI board
     * is returned, and ties keep the earlier board.
     */
    public SolitaireBoard getHighestScoringOpponentBoard() {

        int max = 0;
        SolitaireBoard board = aiPlayers.get(0).getGameBoard();
        for (AiPlayer player : aiPlayers) {
            int totalScore = player.getGameBoard().getTotalPoints();
            if (totalScore > max) {
                max = totalScore;
                board = player.getGameBoard();
            }
        }

        return board;
    }

    /**
     * Starts from the first AI board's own score, so negative scores are compared correctly; ties
     * keep the earlier board.
     */
    public SolitaireBoard getLowestScoringOpponentBoard() {
        int min = aiPlayers.get(0).getGameBoard().getTotalPoints();
        SolitaireBoard board = aiPlayers.get(0).getGameBoard();
        for (AiPlayer player : aiPlayers) {
            int aiPlayerScore = player.getGameBoard().getTotalPoints();
            if (aiPlayerScore < min) {
                min = aiPlayerScore;
                board = player.getGameBoard();
            }
        }

        return board;
    }

    /**
     * Needs at least two boards. After sorting, the first two positions are compared, and a draw
     * is reported only when the user holds one of them and their totals are equal.
     */
    public static void trackDraws(Game game, int round){
        List<SolitaireBoard> allPlayingBoards = game.getAllPlayerBoards();
        KnockoutRules.sortBoardsByPosition(allPlayingBoards, true);
        Logger.d("sorted boards by position");
        Logger.d(allPlayingBoards);

        //check if lowest scoring are tied
        SolitaireBoard lastPos = allPlayingBoards.get(0), lastButOnePos = allPlayingBoards.get(1);
        if (lastPos.getPlayer() instanceof User || lastButOnePos.getPlayer() instanceof User)
            if (lastButOnePos.getTotalPoints() == lastPos.getTotalPoints()) {
                Logger.d("tracking draw game " + round + " " + lastPos.getTotalPoints());
                GoogleAnalyticsHandler.trackDrawGame(round);
            }
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStart() {
        return start;
    }

    /**
     * start is subtracted from SystemClock.elapsedRealtime, so it must be set in that time base; a
     * start of 0 gives the time since boot.
     */
    public long getTotalDuration() {
        return SystemClock.elapsedRealtime() - start;
    }

    public long getPlayDuration(){
        return getTotalDuration();
    }

    /**
     * isRunning starts false, so a game that was never resumed reports itself paused.
     */
    public boolean isPaused() {
        return !isRunning;
    }
}
