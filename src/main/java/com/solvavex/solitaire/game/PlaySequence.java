/*
 * Runs an AiPlayer through one or more solitaire games and passes the timing results to a
 * callback. Every game starts in startAiPlay, which shuffles a new deck with the seed, deals it
 * onto a new board and replaces any AiPlayer already running. The status callback chosen for that
 * game decides what happens next. oneLevel stops after one game, allLevels keeps stepping
 * currentLevel toward maxLevel, and allShuffles walks an array of seeds. The running flag is set
 * by start and cleared by stop, and while it is false any finish report is ignored.
 */
package com.solvavex.solitaire.game;

import android.util.Log;

import com.solvavex.async.AsyncCallback;
import com.solvavex.solitaire.game.ai.AiPlayTiming;
import com.solvavex.solitaire.game.ai.AiPlayTimingResult;
import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.models.Player;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public class PlaySequence {

    private AiPlayTimingResult aiPlayResult;
    AiPlayer aiPlayer;
    private AsyncCallback<AiPlayTimingResult> onSequenceFinished;

    /**
     * The first constructor installs this when its callback is null. It records the result so
     * callers can poll hasFinished and hasResults.
     */
    private final AsyncCallback<AiPlayTimingResult> defaultEndSequence = new AsyncCallback<AiPlayTimingResult>() {
        @Override
        public void onFinish(AiPlayTimingResult result) {
            sequenceFinished = true;
            aiPlayResult = result;
        }
    };

    List<AiPlayTiming> playTimings = new ArrayList<>();
    int shuffle;
    boolean running = false;

    // AI level to play with, can be increased/decreased
    int currentLevel;
    private final int maxLevel;
    // callback executed at end of each run
    AsyncCallback<AiPlayTimingResult> onPlayEnd;

    private boolean sequenceFinished;
    /**
     * Logs and stores each game's timing, then starts another game on the same shuffle and
     * increments currentLevel until it reaches maxLevel. At that point onPlayEnd receives null,
     * not a result.
     */
    AiPlayer.AiStatusCallback allLevels = new AiPlayer.AiStatusCallback() {
        @Override
        public void onFinished(boolean won, AiPlayer aiPlayer) {
            if (running) {
                Logger.d((won ? "WON" : "LOST") + " shuffle " + shuffle + " level " + currentLevel + " in " + aiPlayer.getExecutionTime() + " timings " +
                        "" + aiPlayer.getPlayTiming());
                playTimings.add(aiPlayer.getPlayTiming());
                if (currentLevel < maxLevel) {
                    startAiPlay(shuffle, currentLevel++, this);
                } else {
                    if (onPlayEnd != null)
                        onPlayEnd.onFinish(null);
                }
            }
        }

    };

    AiPlayer.AiStatusCallback oneLevel = new AiPlayer.AiStatusCallback() {
        @Override
        public void onFinished(boolean won, AiPlayer aiPlayer) {
            if (running) {
                Logger.d((won ? "WON" : "LOST") + " shuffle " + shuffle + " level " + currentLevel + " in " + aiPlayer.getExecutionTime() + " t " +
                        "" + aiPlayer.getPlayTiming());
                // This cast requires AiPlayer to return an AiPlayTimingResult on the single-level
                // path.
                AiPlayTimingResult refTiming = (AiPlayTimingResult) aiPlayer.getPlayTiming();
                if (onPlayEnd != null)
                    onPlayEnd.onFinish(refTiming);
            }
        }

    };

    
    StringBuilder sb = new StringBuilder();
    /**
     * levelUntil becomes the level at which allLevels stops. A null callback is replaced by
     * defaultEndSequence.
     */
    public PlaySequence(int shuffle, int aiLevel, int levelUntil, AsyncCallback<AiPlayTimingResult> callback) {
        this.shuffle = shuffle;
        this.onPlayEnd = callback == null ? defaultEndSequence : callback;
        this.currentLevel = aiLevel;
        this.maxLevel = levelUntil;
        sequenceFinished = false;
    }

    /**
     * Single-level form: maxLevel equals the starting level, and the callback is stored exactly as
     * given.
     */
    public PlaySequence(int shuffle, int aiLevel, AsyncCallback<AiPlayTimingResult> callback) {
        this.shuffle = shuffle;
        this.onPlayEnd = callback;
        this.currentLevel = aiLevel;
        this.maxLevel = aiLevel;
        sequenceFinished = false;
    }
    
    private int[] shuffleArray;
    private int numValues4k;
    private int currentShuffleIndex;

    /**
     * Reads its seed from shuffleValues at index, which must be inside the array, and leaves
     * currentShuffleIndex on the next entry. For example, index 0 plays values[0] first and sets
     * the index to 1. maxLevel is fixed at 100.
     */
    public PlaySequence(ShuffleValues shuffleValues, int level, final AsyncCallback<AiPlayTimingResult> onSequenceFinished, int index) {
        shuffleArray = shuffleValues.values;
        numValues4k = shuffleValues.numValues4k;
        this.currentLevel = level;
        this.maxLevel = 100;
        this.currentShuffleIndex = index;
        shuffle = shuffleArray[currentShuffleIndex++];
        onPlayEnd = onSequenceFinished;
    }

    /* runs the sequence by shuffle and not by level */
    AiPlayer.AiStatusCallback allShuffles = new AiPlayer.AiStatusCallback() {
        // Plays each remaining seed in turn at the same level. A loss while currentShuffleIndex is
        // still below numValues4k is logged as a lost 4K shuffle. Once the array is used up,
        // onPlayEnd receives null.
        @Override
        public void onFinished(boolean won, AiPlayer aiPlayer) {
            if (running) {
                Log.d("AiDebug", aiPlayer.getPlayTiming() + " " + shuffle);

                if ((currentShuffleIndex < numValues4k && !won)) {
                    Logger.d(" shuffle " + shuffleArray[currentShuffleIndex] + " at index " + currentShuffleIndex + " was 4K but Ai lost");
                }

                if (currentShuffleIndex < shuffleArray.length) {
                    shuffle = shuffleArray[currentShuffleIndex++];
                    startAiPlay(shuffle, currentLevel, this);
                } else {
                    if (onPlayEnd != null)
                        onPlayEnd.onFinish(null);
                }
            }
        }
    };

    public boolean hasFinished() {
        return sequenceFinished;
    }

    public boolean hasResults() {
        return aiPlayResult != null;
    }

    /**
     * running must be set before the game starts, or the finish callback would discard the result.
     */
    public void start() {
        running = true;
        startAiPlay(shuffle, currentLevel, oneLevel );
    }

    public void startAllShuffles() {

    }

    /**
     * Clearing running makes any later finish callback do nothing.
     */
    public void stop() {
        running = false;
        if (aiPlayer != null) {
            aiPlayer.stop();
            aiPlayer = null;
        }
    }

    private void startAiPlay(int shuffle, int level, AiPlayer.AiStatusCallback runOnFinished) {
        Deck gaDeck = new Deck();
        Logger.d("shuffle " + shuffle);
        gaDeck.shuffle(shuffle);
        SolitaireBoard gaBoard = new SolitaireBoard(new Player());
        gaBoard.initBoard(gaDeck);
        // The previous player is stopped and ended before aiPlayer is overwritten, so the old game
        // is shut down first.
        if (aiPlayer != null){
            aiPlayer.stop();
            aiPlayer.endGame();
        }
        aiPlayer = new AiPlayer(gaBoard, level);
        aiPlayer.setCallback(runOnFinished);
        aiPlayer.setTimeRun(true);
        aiPlayer.start();
    }

    /**
     * Stays null until defaultEndSequence has run, and also when the run ended with a null result.
     */
    public AiPlayTimingResult getResult() {
        return aiPlayResult;
    }
}
