/*
 * Keeps the on-screen order of players in a knockout game in line with their scores and balances
 * AI strength, acting through posted messages handled in handleMessage. A score change posts an
 * order check that lets a higher-scoring player pass the one just ahead, with an animation and a
 * delayed recheck. Every so many opponent card moves, another message posts a check that swaps
 * levels between the leading and the trailing AI. Static helpers sort boards and pick the
 * last-placed board to eliminate. A larger position number means further behind.
 */
package com.solvavex.solitaire.tourney;

import android.os.Message;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.MultipleOpponentRules;
import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public class KnockoutRules extends MultipleOpponentRules {

    public static KnockoutRules instance;

    public final static int MESSAGE_CHECK_ORDER = 1;
    private static final int MESSAGE_CHECK_SWAP_LEVELS = 2;

    public static final IntegerDimension DELAY_CHECK_ORDER = new IntegerDimension(DimensionId.passingRules, DimensionDef.IntegerKey.delayCheckOrder);

    public static final IntegerDimension THRESHOLD_OPPONENT_MOVES = new IntegerDimension(DimensionId.aiLevelSwapConditions, DimensionDef.IntegerKey.thresholdOpponentMoves);

    /**
     * Counts down opponent card moves until the next level-swap check, starting at the remote
     * threshold.
     */
    public int opponentMovesCounter = THRESHOLD_OPPONENT_MOVES.get();

    List<PlayerViewAdapter> knockoutPlayers;
    /**
     * Remembers the last leader whose level was swapped, so the same leader is not swapped back
     * and forth.
     */
    private AiPlayer aiPlayerSwapped;
    private Game game;

    public KnockoutRules(Game game, List<PlayerViewAdapter> knockoutPlayers) {
        this.knockoutPlayers = knockoutPlayers;
        this.game = game;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_CHECK_ORDER:
                updateOrder();
                break;
            case MESSAGE_CHECK_SWAP_LEVELS:
                if (knockoutPlayers.size() > 2) {
                    updateLevels();
                }
                break;
        }
    }

    private void updateLevels() {
        sortPlayers();

        // The non-user board nearest position 0 is the leading AI, and the one nearest the list
        // size is the trailing AI.
        SolitaireBoard first = getClosestBoardToPosition(0);
        SolitaireBoard lastBoard = getClosestBoardToPosition(knockoutPlayers.size());

        AiPlayer firstAi = game.getAiPlayerForBoard(first);

        // Swaps only when the leader has changed since the last swap; if the same AI still leads
        // after taking the trailer's level, it is left alone.
        if (aiPlayerSwapped == null || aiPlayerSwapped != firstAi) {
            swapFirstWithLast(firstAi, lastBoard);
        }
    }

    private void swapFirstWithLast(AiPlayer firstAi, SolitaireBoard lastBoard) {
        AiPlayer lastAi = game.getAiPlayerForBoard(lastBoard);
        Logger.d("swapped ai level " + firstAi + " with last ai " + lastAi);
        swapLevels(firstAi, lastAi);

        aiPlayerSwapped = firstAi;
    }

    private SolitaireBoard getClosestBoardToPosition(int pos) {

        SolitaireBoard closest = null;
        // The strict comparison keeps the earlier adapter on a tie, in the order sortPlayers left;
        // the result is null when every adapter belongs to a User.
        int minPosDiff = Integer.MAX_VALUE;
        for (PlayerViewAdapter playerViewAdapter : knockoutPlayers) {

            if (!(playerViewAdapter.getPlayerBoard().getPlayer() instanceof User)) {
                int posDiff = Math.abs(pos - playerViewAdapter.getPosition());
                if (closest != null) {
                    if (posDiff < minPosDiff) {
                        minPosDiff = posDiff;
                        closest = playerViewAdapter.getPlayerBoard();
                    }
                } else {
                    minPosDiff = posDiff;
                    closest = playerViewAdapter.getPlayerBoard();
                }
            }
        }
        return closest;
    }

    private void swapLevels(AiPlayer swap, AiPlayer swapped) {
        // Exchanges both the base level and its modifier, so each AI takes on the other's full
        // strength.
        int tempLevel = swap.getLevel();
        int tempModifier = swap.getLevelModifier();
        swap.setLevelModifier(swapped.getLevelModifier());
        swapped.setLevelModifier(tempModifier);

        swap.setLevel(swapped.getLevel());
        swapped.setLevel(tempLevel);

        Logger.d("first ai level modifier swapped " + swap.getLevelModifier() + " with last ai modifier " + swapped.getLevelModifier());
    }

    private void updateOrder() {
        // With two players, positions swap when the higher scorer is the one behind (the larger
        // position), with no lock or animation.
        if (knockoutPlayers.size() == 2) {

            PlayerViewAdapter p1 = knockoutPlayers.get(0);
            PlayerViewAdapter p2 = knockoutPlayers.get(1);

            if ((canPass(p1, p2) && (p1.getPosition() > p2.getPosition())) || (canPass(p2, p1) && (p2.getPosition() > p1.getPosition()))) {
                p1.swapPosition(p2);
            }
        } else {
            sortPlayers();

            // After sorting, index i is behind index i+1, so a pass lets the rear player overtake
            // the one ahead.
            for (int i = 0; i < knockoutPlayers.size(); i++) {
                final PlayerViewAdapter pva = knockoutPlayers.get(i);

                if (i + 1 < knockoutPlayers.size()) {
                    final PlayerViewAdapter pva2 = knockoutPlayers.get(i + 1);
                    if (canPass(pva, pva2)) {
                        // Locking both stops them from taking part in another pass in this same
                        // loop or before the animation ends; the list is not resorted within the
                        // loop.
                        pva.setLocked(true);
                        pva2.setLocked(true);

                        pva.swapPosition(pva2);

                        // Only an AI overtaking counts toward the per-round AI passes.
                        if (!(pva.getPlayer() instanceof User)) {
                            game.incrementAiPasses();
                        }

                        Logger.d("ai passes incremented " + game.getAiPassesPerRound());

                        pva.startPassAnimation(pva2, new Runnable() {
                            @Override
                            public void run() {
                                pva.setLocked(false);
                                pva2.setLocked(false);
                                // Rechecks the order after the configured delay, since unlocking
                                // may allow passes that were blocked.
                                sendEmptyMessageDelayed(MESSAGE_CHECK_ORDER, KnockoutRules.DELAY_CHECK_ORDER.get());
                            }
                        });
                    }
                }
            }

        }
    }

    private void sortPlayers() {
        Collections.sort(knockoutPlayers, new Comparator<PlayerViewAdapter>() {
            @Override
            public int compare(PlayerViewAdapter lhs, PlayerViewAdapter rhs) {
                // Sorts descending by position, so the player furthest behind comes first.
                return rhs.getPosition() - lhs.getPosition();
            }
        });
    }

    public static void sortBoardsByPoints(List<SolitaireBoard> allPlayerBoards) {
        Collections.sort(allPlayerBoards, new Comparator<SolitaireBoard>() {
            @Override
            public int compare(SolitaireBoard lhs, SolitaireBoard rhs) {
                // Puts the highest total points first.
                return rhs.getTotalPoints() - lhs.getTotalPoints();
            }
        });
    }

    public static void sortBoardsByPosition(List<SolitaireBoard> allPlayerBoards, final boolean ascending) {
        Collections.sort(allPlayerBoards, new Comparator<SolitaireBoard>() {
            @Override
            public int compare(SolitaireBoard lhs, SolitaireBoard rhs) {
                // With ascending true, the largest position (last place) comes first; false puts
                // the smallest first.
                return ascending ? rhs.getPosition() - lhs.getPosition() : lhs.getPosition() - rhs.getPosition();
            }
        });
    }

    private boolean canPass(PlayerViewAdapter pva, PlayerViewAdapter pva2) {
        // A strictly greater game score is needed, so equal scores never pass.
        return !pva.isLocked() &&
                !pva2.isLocked()
                && pva.getPlayerBoard().getScore().getGameScore() > pva2.getPlayerBoard().getScore().getGameScore();
    }

    public static Player getEliminated(Game game) {
        List<SolitaireBoard> allPlayingBoards = game.getAllPlayerBoards();

        sortBoardsByPosition(allPlayingBoards, true);
        Logger.d("sorted boards by position");
        Logger.d(allPlayingBoards);

        // After the sort, index 0 is last place; its board is removed from the game and its
        // player, possibly the user, is returned. An empty board list throws.
        SolitaireBoard eliminated = allPlayingBoards.get(0);
        Logger.d("eliminated " + eliminated.getPlayer());

        game.removeBoard(eliminated);

        return eliminated.getPlayer();
    }

    public static Player checkEliminatedAi(Game game) {
        List<SolitaireBoard> allPlayingBoards = game.getOpponentBoards();

        sortBoardsByPosition(allPlayingBoards, true);
        Logger.d("sorted boards by position");
        Logger.d(allPlayingBoards);

        SolitaireBoard lastPosition = allPlayingBoards.get(0);

        // Does not remove the board, and returns null when last place among these boards is a
        // User.
        return (!(lastPosition.getPlayer() instanceof User)) ? lastPosition.getPlayer() : null;
    }

    @Override
    public void onScoreChanged() {
        // Posts a message rather than checking at once, so the order update runs from the message
        // queue.
        sendEmptyMessage(MESSAGE_CHECK_ORDER);
    }

    @Override
    public void onOpponentCardMoved() {
        // With a threshold of 5, the fifth move brings the counter to 0, resets it to 5 and posts
        // a level check; a threshold of 0 or less posts on every move.
        if (--opponentMovesCounter <= 0) {
            opponentMovesCounter = THRESHOLD_OPPONENT_MOVES.get();
            sendEmptyMessage(MESSAGE_CHECK_SWAP_LEVELS);
        }
    }
}
