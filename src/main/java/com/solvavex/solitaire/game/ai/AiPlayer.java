/*
 * Drives a computer opponent that plays a solitaire board by itself, pacing its moves on an
 * Android Handler so they look like human play. start posts nextMove, which builds a fresh
 * AiAction and runs findMove to fill in origin, target and cards, while markTime adds think-time
 * to the action's delay. nextMove then posts onPerformMove after that delay, and the animated
 * move's completion checks for a win and loops back to nextMove. When no move is found, onStuck
 * reports a loss to the callback or ends the game through the forfeit path. A separate forfeit
 * timer, capped at 30 seconds and saved on the board's player, can end play on its own.
 */
package com.solvavex.solitaire.game.ai;

import android.os.Handler;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.LeveledEntity;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.events.ObviousMovesEvent;
import com.solvavex.solitaire.game.events.PlayerStateChangedEvent;

import net.zenvevik.android.utils.Logger;

public class AiPlayer implements LeveledEntity {

    /**
     * Upper bound for the forfeit delay; setupForfeitTimer clamps any requested delay to this many
     * seconds.
     */
    public static final long MAX_GIVEUP_TIME_SECONDS = 30;

    /**
     * Turns each simulated search step into delay through addTime; created from the level in the
     * constructor.
     */
    AiPlayTiming playTiming;
    private AiAction currentAction;
    private Handler handler;
    /**
     * Set when start begins play; executionTime is measured from it when the game is won or stuck.
     */
    private long startTime;

    /**
     * Latches once ObviousMovesEvent has been posted, so the event is sent at most once per
     * instance.
     */
    private boolean obviousMoves = false;
    private boolean playing = false, forfeitTimerStarted = false;
    private boolean gameOver = false;
    /**
     * Counts deck turns made by findSolutionInDeck; checkObviousMovesDone fires only once this is
     * non-zero.
     */
    private int counterTurnCard;
    private int counterCardsToGoUp;
    private SolitaireBoard gameBoard;
    private AiStatusCallback statusCallback;
    /**
     * Search memory kept across calls: the pile-pair cursor used by findPileToPileMove and the
     * flags saying which kind of move was found last, which findMove reads.
     */
    Move move = new Move(0, 0);

    private boolean moveLogs = false;
    private long executionTime;

    private boolean timeRun = false;

    /**
     * Ends the AI's game: stops move scheduling, marks the board's player stuck and broadcasts
     * STATE_STOP. Runs from the forfeit timer, or directly from onStuck when a timer is armed and
     * no callback is set.
     */
    private Runnable onForfeitGame = new Runnable() {
        @Override
        public void run() {
            stop();
            getGameBoard().getPlayer().setStuck(true);
            GlobalEventBus.get().post(new PlayerStateChangedEvent(gameBoard, PlayerStateChangedEvent.PlayerState.STATE_STOP, gameBoard.getPlayer()));
        }
    };

    private Runnable onPerformMove = new Runnable() {
        @Override
        public void run() {
            // Guards against performing a move after stop has cleared playing.
            if (!playing)
                return;

            try {
                // Any exception thrown while starting or finishing the animation is logged to
                // analytics and handled as the AI being stuck, so a bad move ends play instead of
                // breaking the handler loop.
                gameBoard.performActionAnimated(currentAction, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (moveLogs) Logger.d("onActionAnimated " + currentAction.toString());
                            // The next search starts only after the animation completes, so moves
                            // never overlap on the board.
                            if (!gameBoard.checkWin()) {
                                nextMove();
                            } else {
                                executionTime = System.currentTimeMillis() - startTime;
                                if (moveLogs) Logger.d("Opponent WON "+executionTime);
                                if (statusCallback != null) {
                                    statusCallback.onFinished(true, AiPlayer.this);
                                }
                            }
                        } catch (Exception e) {
                            AnalyticsHelper.logCrashlyticsException(e);
                            onStuck();
                        }
                    }
                });
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
                onStuck();
            }
        }
    };


    public AiPlayer(SolitaireBoard gameBoard, int level) {
        this.gameBoard = gameBoard;
        handler = new Handler();
        counterTurnCard = 0;
        counterCardsToGoUp = 9;
        // Registers for bus events; endGame unregisters.
        GlobalEventBus.get().register(this);
        playTiming = new AiPlayTimingResult(level);
        Logger.d("AiPlayer level " + level);

        // A forfeit time saved by an earlier instance for the same player is resumed with only the
        // remaining time; a time already passed is ignored.
        long scheduledForfeit = gameBoard.getPlayer().getScheduledForfeitUTC();
        if (scheduledForfeit > System.currentTimeMillis()) {
            setupForfeitTimer(scheduledForfeit - System.currentTimeMillis());
        }
    }

    public AiPlayTiming getPlayTiming() {
        return playTiming;
    }

    public SolitaireBoard getGameBoard() {
        return gameBoard;
    }

    public AiPlayer setCallback(AiStatusCallback cb) {
        this.statusCallback = cb;
        return this;
    }

    public void start() {
        // Repeat calls while playing, and any call after endGame, do nothing.
        if (!isPlaying()  && !gameOver) {
            Logger.d("Start", this);
            playing = true;
            startTime = System.currentTimeMillis();
            // The first search is posted rather than run here, so it happens on the handler's
            // thread after start returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    nextMove();
                }
            });
        }
    }

    /**
     * Cancels only a pending move. The forfeit timer keeps running, and an animation already in
     * progress still reaches nextMove on completion, which returns at once since playing is false.
     */
    public void stop() {
        Logger.d("Stop", this);
        playing = false;
        handler.removeCallbacks(onPerformMove);
    }

    /**
     * Final shutdown: after this, start does nothing, the forfeit timer is cancelled and bus
     * events stop arriving.
     */
    public void endGame() {
        gameOver = true;
        stop();
        stopForfeitTimer();
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isForfeitTimerStarted() {
        return forfeitTimerStarted;
    }
    /**
     * Arms the forfeit timer once per instance. The delay is clamped to 0..30000 ms, e.g. 45000
     * becomes 30000 and -500 becomes 0. The absolute end time is written to the player so a later
     * AiPlayer for the same player can resume it.
     */
    public void setupForfeitTimer(long ms) {
        if (forfeitTimerStarted) {
            Logger.d("forfeit timer already started, exiting");
            return;
        }

        forfeitTimerStarted = true;
        long l = Math.max(0, Math.min(MAX_GIVEUP_TIME_SECONDS * 1000, ms));
        Logger.v("AI will end game in", l);
        handler.postDelayed(onForfeitGame, l);
        gameBoard.getPlayer().setScheduledForfeitUTC(System.currentTimeMillis() + l);
    }

    private void stopForfeitTimer() {
        handler.removeCallbacks(onForfeitGame);
    }

    /**
     * The search methods call this just before returning true, so the current action describes the
     * move that was found.
     */
    protected void setActionParams(CardContainer origin, CardContainer target, CardSet cards) {
        currentAction.setOriginContainer(origin);
        currentAction.setCards(cards);
        currentAction.setTargetContainer(target);
    }

    /**
     * Adds the timing cost of one simulated step to the current action's delay, which onMoveFound
     * waits in milliseconds; currentAction must already exist, as nextMove ensures.
     */
    protected void markTime(AiPlayTiming.TimedAction action) {
        int actionTime = playTiming.addTime(action);
        currentAction.addDelay(actionTime);
        if (moveLogs) Logger.d("foundation Move "+currentAction.getDelay());
    }

    public long getExecutionTime() {
        return executionTime;
    }

    /**
     * One turn of the play loop. The delay starts from a BASE cost and grows as findMove inspects
     * cards, so deeper searches wait longer before the move is shown.
     */
    private void nextMove() {
        if (!playing)
            return;

        currentAction = new AiAction();
        currentAction.setDelay(0);
        markTime(AiPlayTiming.TimedAction.BASE);
        currentAction.setTakeCards(true);

        boolean found = findMove();

        if (found) {
            onMoveFound();
        } else {
            onStuck();
        }

        // Runs on both outcomes, after any deck turning done by this search.
        checkObviousMovesDone();
    }

    /**
     * Computes executionTime, then either reports a loss to the callback or, with no callback,
     * forfeits at once when a timer is armed (cancelling it first so it cannot fire again), or
     * else marks the player stuck and posts STATE_STUCK.
     */
    private void onStuck() {
        executionTime = System.currentTimeMillis() - startTime;
        Logger.d("Opponent stuck "+executionTime);
        if (statusCallback != null) {
            statusCallback.onFinished(false, this);
        } else {
            if (forfeitTimerStarted) {
                stopForfeitTimer();
                onForfeitGame.run();
            } else {
                getGameBoard().getPlayer().setStuck(true);
                GlobalEventBus.get().post(new PlayerStateChangedEvent(gameBoard, PlayerStateChangedEvent.PlayerState.STATE_STUCK, gameBoard.getPlayer()));
            }

        }
    }

    private void onMoveFound() {
        if (!playing) return;
        int delay = currentAction.getDelay();
        // In a time run the accumulated delay is ignored and moves follow each other as fast as
        // the handler allows.
        if (isTimeRun())
            handler.post(onPerformMove);
        else handler.postDelayed(onPerformMove, delay);
        if (getPlayTiming().getAiLevel().level() > 0 && !isTimeRun() && moveLogs)
            Logger.d("Move found: ", currentAction);
    }

    // tries the kind of move that worked last time first, then falls back to the full search
    protected boolean findMove() {
        // Returns false only when every search attempted fails. If a pile-to-pile move came last,
        // the pile and deck searches run first; if a foundation move came last, the foundation,
        // pile and deck searches run; otherwise, or when those fail, the full search runs. One
        // call may therefore repeat a search, and the delay grows each time.
        if (     (!move.hadP2PMove || !findPileToPileMove() && !findSolutionInDeck())
                && ((!move.hadP2FMove && !move.hadD2FMove)
                || (!findCardsToGoUp() && !findPileToPileMove() && !findSolutionInDeck()))
                && (!findCardsToGoUp() && !findPileToPileMove() && !findSolutionInDeck())) return false;
        return true;
    }

    /**
     * Switches to fast simulation and turns off the board's player state events; passing false
     * later does not re-enable them.
     */
    public AiPlayer setTimeRun(boolean timeRun) {
        this.timeRun = timeRun;
        if (timeRun && gameBoard!=null) {
            gameBoard.setPlayerStateEventsEnabled(false);
        }
        return this;
    }

    public boolean isTimeRun() {
        return timeRun;
    }

    @Override
    public int getLevel() {
        return getPlayTiming().getAiLevel().level();
    }

    /**
     * Updates both the timing level and the level stored on the board's player, skipping either
     * when it is missing.
     */
    public void setLevel(int level) {
        if (getPlayTiming() != null) {
            getPlayTiming().getAiLevel().setLevel(level);
        }
        if (gameBoard!=null && gameBoard.getPlayer()!=null) {
            gameBoard.getPlayer().setLevel(level);
        }
    }

    public int getLevelModifier() {
        return gameBoard.getPlayer().getLevelModifier();
    }

    public void setLevelModifier(int level) {
        gameBoard.getPlayer().setLevelModifier(level);
    }

    /**
     * First checks each pile's top card against every foundation, then the working deck's top
     * visible card. The flags record which source succeeded, for findMove's ordering; a failure
     * clears both flags and bumps counterCardsToGoUp.
     */
    private boolean findCardsToGoUp() {
        //otestuje vsetky kopy ktore maju nejaku kartu, ci moze ist nejaka na foundation
        for (CardPile origin : gameBoard.getPiles()) {
            markTime(AiPlayTiming.TimedAction.CARDCHECK);
            CardSet card = CardSet.withCard(origin.peekTopCard());
            if (!origin.isEmpty()) {
                for (Foundation foundation : gameBoard.getFoundations()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (foundation.canAddCards(card)) {
                        markTime(AiPlayTiming.TimedAction.FOUNDATION);
                        setActionParams(origin, foundation, card);
                        if (moveLogs) Logger.d("findCardsToGoUp P2F ");
                        move.hadP2FMove = true;
                        return true;
                    }
                }
            }
        }
        move.hadP2FMove=false;
        CardSet card = getGameBoard().getWorkingDeck().getTopVisibleCard();
        if (card.single() != null) {
            markTime(AiPlayTiming.TimedAction.CARDCHECK);
            for (Foundation foundation : gameBoard.getFoundations()) {
                markTime(AiPlayTiming.TimedAction.CARDCHECK);
                if (foundation.canAddCards(card)) {
                    markTime(AiPlayTiming.TimedAction.FOUNDATION);
                    setActionParams(gameBoard.getWorkingDeck().getFaceUpContainer(), foundation, card);
                    if (moveLogs) Logger.d("findCardsToGoUp D2F ");
                    move.hadD2FMove = true;
                    return true;
                }
            }
        }
        move.hadD2FMove=false;
        counterCardsToGoUp++;
        return false;
    }

    private boolean findPileToPileMove() {
        // Two passes: the scan resumes from the cursor in move, so the first pass covers pairs
        // from there to the end and the second, after the reset to 0, covers the pairs before it.
        for (int k = 2; k > 0; k--) {
            while (move.i < getGameBoard().getPiles().size() - 1) {
                CardPile origin = getGameBoard().getPiles().get(move.i);
                // j reached the end on the previous row, so the new row starts at 0.
                move.j = move.j >= getGameBoard().getPiles().size() ? 0 : move.j;
                while (move.j < getGameBoard().getPiles().size()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (move.i != move.j) {
                        CardPile target = getGameBoard().getPiles().get(move.j);
                        // The whole face-up run of origin is tried as one block.
                        if (!origin.isEmpty() && target.canAddCards(origin.getFaceUpCards())) {
                            // Moving a king-led run off a pile with no face-down cards onto an
                            // empty pile only swaps empty piles, so that move is skipped.
                            boolean canAdd = !(target.isEmpty() && origin.getFaceDownCards().isEmpty()
                                    && origin.getFaceUpCards().getFirst().getValue() == CardValue.KING);
                            if (canAdd) {
                                markPileTime();
                                setActionParams(origin, target, origin.getFaceUpCards());
                                if (moveLogs) Logger.d("P2P " + move.i + " " + move.j);
                                // Advances the cursor past this pair so the next call does not
                                // find the same move first.
                                move.nextP2P();
                                return true;
                            }
                        }
                        // The same pair tried in reverse, moving target's face-up run onto origin.
                        if (!target.isEmpty() && origin.canAddCards(target.getFaceUpCards())) {
                            boolean canAdd = !(origin.isEmpty() && target.getFaceDownCards().isEmpty()
                                    && target.getFaceUpCards().getFirst().getValue() == CardValue.KING);
                            if (canAdd) {
                                markPileTime();
                                setActionParams(target, origin, target.getFaceUpCards());
                                if (moveLogs) Logger.d("P2P reverse "+ move.i + " " + move.j);
                                move.nextP2P();
                                return true;
                            }
                        }
                    }
                    move.j++;
                }
                move.i++;
            }
            move.i = 0;
            move.j = 0;
        }
        // No pair works in either pass, so findMove stops trying this search first.
        move.hadP2PMove=false;
        return false;
    }

    /**
     * Each pile move costs two PILE marks.
     */
    private void markPileTime() {
        markTime(AiPlayTiming.TimedAction.PILE);
        if (Config.enabled(FeatureDef.FT_AI_PLAY_TIME_BOOST)) {
        }
        markTime(AiPlayTiming.TimedAction.PILE);
    }

    //toto je ok, prejde celu zasobnicu
    private boolean findSolutionInDeck() {
        // The deck is really turned while searching, so the board is left showing whichever card
        // was playable; a card goes to a foundation before any pile.
        boolean firstRun = true;
        CardSet initialTopCard = getGameBoard().getWorkingDeck().getTopVisibleCard();
        do {
            CardSet card = getGameBoard().getWorkingDeck().getTopVisibleCard();
            if (card.single() != null) {
                markTime(AiPlayTiming.TimedAction.CARDCHECK);
                for (Foundation foundation : getGameBoard().getFoundations()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (foundation.canAddCards(card)) {
                        markTime(AiPlayTiming.TimedAction.FOUNDATION);
                        setActionParams(getGameBoard().getWorkingDeck().getFaceUpContainer(), foundation, card);
                        if (moveLogs) Logger.d("findSolutionInDeck D2F ");
                        return true;
                    }
                }
                for (CardPile pile : getGameBoard().getPiles()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (pile.canAddCards(card)) {
                        markPileTime();
                        setActionParams(getGameBoard().getWorkingDeck().getFaceUpContainer(), pile, card);
                        if (moveLogs) Logger.d("findSolutionInDeck D2P ");
                        return true;
                    }
                }
            }

            // Stops once a full cycle brings back the starting top card, compared by reference. On
            // an empty deck both are null, so the second pass returns false after one turn.
            if (!firstRun && getGameBoard().getWorkingDeck().getTopVisibleCard().single() == initialTopCard.single()) {
                return false;
            }

            // Each turn costs a FLIP and a CARDCHECK and is counted for the obvious-moves check.
            getGameBoard().getWorkingDeck().turnCard(false);
            markTime(AiPlayTiming.TimedAction.FLIP);
            markTime(AiPlayTiming.TimedAction.CARDCHECK);
            counterTurnCard++;

            firstRun = false;
        }
        while (true);
    }

    private void checkObviousMovesDone() {
        // counterCardsToGoUp starts at 9 and only increases, so the deck-turn count is what
        // decides here; the event is posted through the handler so listeners run after the current
        // step.
        if (counterTurnCard != 0 && counterCardsToGoUp != 0 && !obviousMoves) {
            obviousMoves = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GlobalEventBus.get().post(new ObviousMovesEvent(AiPlayer.this));
                }
            });
        }
    }

    @Override
    public String toString() {
        return "AI "+getGameBoard().getPlayer().getName()+" level: "+getLevel()+" score "+getGameBoard().getScore().getGameScore();
    }

    /**
     * Cursor and last-move flags kept between searches.
     */
    private class Move {
        int i = 0;
        int j = 0;
        boolean hadP2FMove = false; boolean hadD2FMove = false; boolean hadD2PMove = false; boolean hadP2PMove = false;

        private Move (int i, int j) {
            this.i = i;
            this.j = j;
        }

        /**
         * Moves the cursor to the next pair for a 7-pile tableau, e.g. i=2, j=6 becomes i=3, j=0,
         * and i reaching 7 restarts at 0,0.
         */
        public void nextP2P() {
            j++;
            if (j >= 7) {
                j = 0;
                i++;
            }
            if (i >= 7) {
                i = 0; j=0;
            }
            hadP2PMove = true;
        }
    }

    /**
     * Receives the result when play ends: won is true on a win and false when the AI is stuck.
     */
    public interface AiStatusCallback {
        void onFinished(boolean won, AiPlayer aiPlayer);
    }
}
