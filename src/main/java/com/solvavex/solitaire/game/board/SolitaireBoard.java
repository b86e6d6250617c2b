/*
 * Owns the state of one game: seven tableau piles, four foundations, the working deck, the score
 * and an undo history. Moves go through performActionAnimated, which locks the moving cards and
 * their origin and queues the action. When the animation or the immediate queue path completes,
 * the action is applied, scored and unlocked. When the queue reports an action consumed,
 * checkBoardState tests for a win or lets the magnet start the next automatic foundation move, so
 * magnet moves chain at one per consumed action. Undo pops the history, reverses the score at once
 * and applies the model undo after the reverse animation.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.ActionQueue;
import com.solvavex.solitaire.game.ActionScore;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.game.events.ActionHistoryChangedEvent;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.CardMovedEvent;
import com.solvavex.solitaire.game.events.LockBoardEvent;
import com.solvavex.solitaire.game.events.PlayerStateChangedEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.game.helpers.ScoreHelper;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.ui.anim.GameAnimator;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

@SuppressWarnings("unused")
public class SolitaireBoard {

    private static final int NUM_PILES = 7;
    private static final int NUM_FOUNDATIONS = 4;

    private Player player;

    private GameAnimator animationHelper;
    @SuppressWarnings("FieldCanBeLocal")
    private ScoreHelper scoreHelper;
    private List<CardPile> piles;
    private List<Foundation> foundations;
    private WorkingDeck workingDeck;
    private ActionQueue actionQueue;
    /**
     * Actions applied on this board, newest last; undo pops from the end.
     */
    private LinkedList<PlayerAction> actionHistory;

    private ActionScore boardTotalScore;
    /**
     * Set by onPause; while true the magnet starts no moves.
     */
    private boolean paused;
    /**
     * When false, score gains and wins are not posted to the global event bus.
     */
    private boolean playerStateEventsEnabled = true;
    private boolean magnetActive = false;
    private int position;

    public SolitaireBoard(Player player) {
        this.player = player;
    }

    public ActionQueue getActionQueue() {
        return actionQueue;
    }

    public ActionScore getScore() {
        return boardTotalScore;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Builds a separate board into the given copy: a fresh history and action queue with the copy
     * registered on the queue's events. Piles and foundations are rebuilt from
     * CardSet.withClonedCards, and the three score parts are copied by value. Player, helpers and
     * flags are left as the copy already has them.
     */
    public void saveState(SolitaireBoard copy) {
        copy.actionHistory = new LinkedList<>();

        copy.actionQueue = new ActionQueue();
        copy.actionQueue.getEventBus().register(copy);

        copy.piles = new ArrayList<>();
        for (int i = 0; i < NUM_PILES; i++) {
            CardPile cardPile = new CardPile(i,
                    CardSet.withClonedCards(getPiles().get(i).getFaceDownCards()),
                    CardSet.withClonedCards(getPiles().get(i).getFaceUpCards()));
            copy.piles.add(cardPile);
        }

        copy.foundations = new ArrayList<>();
        for (int i = 0; i < NUM_FOUNDATIONS; i++) {
            Foundation foundation = new Foundation(i);
            foundations.get(i).saveState(foundation);
            copy.foundations.add(foundation);
        }

        copy.workingDeck = new WorkingDeck(getWorkingDeck(), copy);

        copy.boardTotalScore = new ActionScore();
        copy.boardTotalScore.basePoints = boardTotalScore.basePoints;
        copy.boardTotalScore.bonusPoints = boardTotalScore.bonusPoints;
        copy.boardTotalScore.winBonus = boardTotalScore.winBonus;
    }

    /**
     * Pile i is dealt i + 1 cards from the front of the deck and then turns its top card, so piles
     * hold 1 to 7 cards and 28 in all. Whatever the deck still holds becomes the working deck. The
     * board subscribes to its queue and to each pile's events.
     */
    public void initBoard(Deck deck) {
        actionHistory = new LinkedList<>();

        actionQueue = new ActionQueue();
        actionQueue.getEventBus().register(this);

        piles = new ArrayList<>();
        foundations = new ArrayList<>();

        for (int i = 0; i < NUM_PILES; i++) {
            CardPile cardPile = new CardPile(i);
            cardPile.getEventBus().register(this);

            for (int j = 0; j <= i; j++) {
                cardPile.addFaceDown(deck.removeFirst());
            }

            cardPile.turnTop();

            piles.add(cardPile);
        }

        for (int i = 0; i < NUM_FOUNDATIONS; i++) {
            Foundation foundation = new Foundation(i);

            foundations.add(foundation);
        }

        workingDeck = new WorkingDeck(deck, this);

        boardTotalScore = new ActionScore();
    }

    public void setAnimationHelper(GameAnimator animationHelper) {
        this.animationHelper = animationHelper;
    }

    public void setScoreHelper(ScoreHelper scoreHelper) {
        this.scoreHelper = scoreHelper;
    }

    public Player getPlayer() {
        return player;
    }

    public List<CardPile> getPiles() {
        return piles;
    }

    public List<Foundation> getFoundations() {
        return foundations;
    }

    public WorkingDeck getWorkingDeck() {
        return workingDeck;
    }

    public GameResult getGameResult() {
        GameResult gameResult = new GameResult(player);
        gameResult.setTotalPoints(boardTotalScore.getTotal());
        gameResult.setPoints(boardTotalScore.basePoints);
        gameResult.setFirstBonus(boardTotalScore.bonusPoints);
        gameResult.setWinBonus(boardTotalScore.winBonus);

        return gameResult;
    }

    public int getTotalPoints() {
        return boardTotalScore.getTotal();
    }

    public int getGamePoints() {
        return boardTotalScore.getGameScore();
    }

    public boolean isMagnetActive() {
        return magnetActive;
    }

    /**
     * Turning the magnet on tries a first automatic move at once.
     */
    public void setMagnetActive(boolean magnetActive) {
        this.magnetActive = magnetActive;

        moveCardsToFoundations();
    }

    /**
     * Returns the first pile in index order that accepts the set, skipping the pile that holds the
     * first card; null if none fits.
     */
    public CardPile findFittingPile(CardSet cards) {
        for (CardPile cardPile : piles) {
            if (cards.getFirst().getCardContainer() != cardPile && cardPile.canAddCards(cards)) {
                return cardPile;
            }
        }

        return null;
    }

    /**
     * A first card with no container never matches, and the foundation that already holds it is
     * skipped.
     */
    public Foundation findFittingFoundation(CardSet cards) {
        for (Foundation foundation : foundations) {
            if (cards.getFirst().getCardContainer() != null && cards.getFirst().getCardContainer() != foundation && foundation.canAddCards(cards)) {
                return foundation;
            }
        }

        return null;
    }

    /**
     * Foundations are tried before piles, so a card that fits both goes to a foundation.
     */
    public CardContainer findFittingContainer(CardSet cards) {

        CardContainer container = findFittingFoundation(cards);
        if (container == null) {
            container = findFittingPile(cards);
        }

        return container;
    }

    /**
     * Magic needs at least one face-down card anywhere on the tableau.
     */
    public boolean canUseMagic() {
        for (CardPile cardPile : piles) {
            if (!cardPile.getFaceDownCards().isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the face-down card with the lowest intValue over all piles. The strict comparison
     * keeps the first one found on ties, scanning piles in order and each face-down set from its
     * start. The card is pulled from its pile directly and moved as a foundation action built from
     * the pile and the working deck's face-up container.
     */
    public void performMagicAnimated(final Runnable animationCompleteHandler) {
        CardPile pile = null;
        Card card = null;
        for (CardPile p : piles) {
            for (Card c : p.getFaceDownCards()) {
                if (card == null || c.getValue().intValue < card.getValue().intValue) {
                    pile = p;
                    card = c;
                }
            }
        }

        if (pile != null && card != null) {
            pile.getFaceDownCards().remove(card);

            final PlayerAction action = PlayerAction.getFoundation(pile, workingDeck.getFaceUpContainer(), CardSet.withCard(card));

            Logger.d("Adding action "+action);

            performActionAnimated(action, new Runnable() {
                @Override
                public void run() {
                    // The origin is replaced only after performAction has run with the original
                    // one.
                    action.setOriginContainer(workingDeck.getFaceDownContainer());

                    if (GameConfigHelper.shouldClearUndoOnMagic()) {
                        clearUndoHistory();
                    }

                    if (animationCompleteHandler != null) {
                        animationCompleteHandler.run();
                    }
                }
            });
        }
    }

    /**
     * Starts at most one automatic move per call and returns whether one started. Piles are
     * checked in order, then the working deck's face-up container. Containers and top cards locked
     * by a running move are skipped, so a card already moving is not picked again. Further moves
     * follow from checkBoardState once this action is consumed.
     */
    public boolean moveCardsToFoundations() {
        if (!magnetActive) {
            Logger.d("magnet inactive, returning");
            return false;
        }

        if (paused) {
            Logger.d("paused, returning");
            return false;
        }

        List<CardContainer> containers = new ArrayList<>(piles);
        containers.add(workingDeck.getFaceUpContainer());

        for (CardContainer container : containers) {
            if (container.isLocked()) {
                Logger.d("container " + container + " locked,  continuing");
                continue;
            }

            Card card = container.peekTopCard();
            if (card == null) {
                Logger.d("no Card in " + container + ",  continuing");
                continue;
            }

            if (card.isLocked()) {
                Logger.d("Card in " + card + ",  locked, continuing");
                continue;
            }

            Foundation foundation = findFittingFoundation(CardSet.withCard(card));
            if (foundation != null) {
                CardPileLayout draggingPileLayout = animationHelper.createPileLayout(card.getCardView());

                final PlayerAction action = PlayerAction.getFoundationMagnet(container, foundation, card, draggingPileLayout);

                Logger.d("Adding action "+action);

                performActionAnimated(action, new Runnable() {
                    @Override
                    public void run() {
                        if (GameConfigHelper.shouldClearUndoOnMagnet()) {
                            clearUndoHistory();
                        }
                    }
                });
                return true;
            }

        }

        return false;
    }

    /**
     * Adds or subtracts each score part. A score event is posted only when the total rises: a
     * total going from 100 to 115 posts 115 with a gain of 15.
     */
    private void changeScore(ActionScore score, boolean add) {
        int k = add ? 1 : -1;

        int before = boardTotalScore.getTotal();

        boardTotalScore.basePoints += score.basePoints * k;
        boardTotalScore.bonusPoints += score.bonusPoints * k;
        boardTotalScore.winBonus += score.winBonus * k;

        int after = boardTotalScore.getTotal();

        if (playerStateEventsEnabled && after - before > 0) {
            GlobalEventBus.get().post(new ScoreChangedEvent(this, after, after - before));
        }
    }

    public boolean checkWin() {
        for (Foundation foundation : foundations) {
            if (!foundation.isComplete()) {
                return false;
            }
        }

        return true;
    }

    /**
     * A win returns here without a magnet move. Otherwise, with the magnet on, LockBoardEvent
     * carries whether an automatic move has started.
     */
    public void checkBoardState() {
        if (checkWin()) {
            if (playerStateEventsEnabled) {
                GlobalEventBus.get().post(new PlayerStateChangedEvent(this, PlayerStateChangedEvent.PlayerState.STATE_WIN, player));
            }
            return;
        }

        if (magnetActive) {
            boolean magnetMove = moveCardsToFoundations();
            // Lock the board while a magnet move is in progress
            GlobalEventBus.get().post(new LockBoardEvent(this, magnetMove));
        }
    }

    @Subscribe
    public void onCardAdded(CardAddedEvent event) {
        if (event.sender instanceof CardPile) {
        }
    }

    @Subscribe
    public void onActionEvent(ActionQueue.ActionEvent e) {
        // Only consumed actions trigger the history event and the state check that may chain the
        // next magnet move.
        if (e.getType() == ActionQueue.ActionEvent.TYPE.CONSUMED) {
            GlobalEventBus.get().post(new ActionHistoryChangedEvent(this));
            checkBoardState();
        }
    }

    /**
     * Applies the move, records it for undo, then scores it when a score helper is set. The score
     * is kept on the action, so undo subtracts the same amount. Last, it clears the locks set by
     * performActionAnimated.
     */
    public void performAction(PlayerAction action) {
        action.performAction();
        actionHistory.add(action);

        if (scoreHelper != null) {
            action.setScore(scoreHelper.getScoreForAction(this, action));

            changeScore(action.getScore(), true);
        }

        action.getOriginContainer().setLocked(false);
        action.getCards().setCardsLocked(false);
    }

    public void performActionAnimated(final PlayerAction action, final Runnable animationCompleteHandler) {
        // Runs when the animation ends or at once: apply the action, then the caller's handler,
        // then the card-moved event.
        Runnable completeHandler = new Runnable() {
            @Override
            public void run() {
                SolitaireBoard.this.performAction(action);

                if (animationCompleteHandler != null) {
                    animationCompleteHandler.run();
                }

                GlobalEventBus.get().post(new CardMovedEvent(SolitaireBoard.this, action.getCards()));
            }
        };

        // Locked before queueing, so the magnet and other lock checks ignore these cards until
        // performAction unlocks them.
        action.getOriginContainer().setLocked(true);
        action.getCards().setCardsLocked(true);

        if (animationHelper == null) {
            actionQueue.enqueueImmediate(action, completeHandler);
        } else {
            animationHelper.animateAction(action, actionQueue.enqueue(action, completeHandler));
        }
    }

    public void performUndoAnimated(final Runnable animationCompleteHandler) {
        if (!canUndo()) {
            animationCompleteHandler.run();
            return;
        }

        // The last action leaves the history and its score is reversed now, before any animation;
        // the model undo runs only when the reverse animation completes.
        final PlayerAction action = actionHistory.removeLast();

        action.prepareUndo();

        changeScore(action.getScore(), false);

        Runnable completeHandler = new Runnable() {
            @Override
            public void run() {
                action.performUndo();

                if (animationCompleteHandler != null) {
                    animationCompleteHandler.run();
                }

                GlobalEventBus.get().post(new ActionHistoryChangedEvent(SolitaireBoard.this));
            }
        };

        if (animationHelper == null) {
            actionQueue.enqueueImmediate(action, completeHandler);
        } else {
            animationHelper.animateActionReverse(action, actionQueue.enqueue(action, completeHandler));
        }
    }

    public boolean canUndo() {
        // Undo waits while the queue still holds pending actions; a board with no queue checks
        // only the history.
        return !actionHistory.isEmpty() && (actionQueue == null || !actionQueue.hasQueue());
    }

    public void clearUndoHistory() {
        actionHistory.clear();

        GlobalEventBus.get().post(new ActionHistoryChangedEvent(this));
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Score: ");
        stringBuilder.append(String.valueOf(getTotalPoints()));

        for (CardPile cardPile : piles) {
            stringBuilder.append(cardPile.toString()).append('\n');
        }

        return stringBuilder.toString();
    }

    public void onPause() {
        // Forcing the queue through finishes pending moves, and the paused flag keeps the magnet
        // from starting new ones until onResume.
        paused = true;

        if (actionQueue != null) {
            actionQueue.consumeAllForced();
        }
    }

    public void onResume() {
        // Re-checks for a win or a magnet move that could not start while paused.
        paused = false;

        checkBoardState();
    }

    public void setPlayerStateEventsEnabled(boolean enabled) {
        playerStateEventsEnabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
