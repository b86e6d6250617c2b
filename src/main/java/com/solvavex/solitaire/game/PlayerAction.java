/*
 * Describes one card move between two containers and can carry it out, undo it or revert it.
 * Static factories fill in the origin, cards and target and set an animation duration.
 * getFoundationMagnet also removes the card from its source immediately. performAction moves the
 * cards and stores each container's onActionPerformed result. prepareUndo later hands those
 * results back through onUndoAction, and performUndo then returns the cards to the origin while
 * ignoring its rules.
 */
package com.solvavex.solitaire.game;

import com.solvavex.android.util.GameException;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.ui.anim.GameAnimator;
import com.solvavex.solitaire.ui.views.CardPileLayout;

import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public class PlayerAction {

    /**
     * Counts performAction runs; any value above zero blocks another run.
     */
    private int actionPerformed = 0;
    private CardContainer originContainer;
    private CardContainer targetContainer;
    private CardSet cards;
    private ActionScore score = new ActionScore();
    /**
     * When true, performAction takes the cards out of the origin itself. When false, it only adds
     * them to the target, as with getFoundationMagnet, whose cards were already taken from the
     * source.
     */
    private boolean takeCards = false;
    private TransferContainer transferContainer; // container holding the cards of this action
    /**
     * Results of onActionPerformed, saved so prepareUndo can pass them back to onUndoAction.
     */
    private int originActionResult;
    private int targetActionResult;
    private int duration = 200; // ms
    /* true if card will pop up from container, false if user is dragging card to playableCard */
    private boolean animateFromContainer = true;

    protected PlayerAction() {
    }

    protected PlayerAction(CardContainer container, CardSet cards) {
        setOriginContainer(container);
        setCards(cards);
    }

    /**
     * Wraps the single card in a CardSet. takeCards stays false, so performAction will not remove
     * the card from the source.
     */
    public static PlayerAction get(CardContainer source, CardContainer target, Card card) {
        PlayerAction playerAction = new PlayerAction();

        playerAction.setOriginContainer(source);
        playerAction.setCards(CardSet.withCard(card));
        playerAction.setTargetContainer(target);

        return playerAction;
    }

    /**
     * Gets source and target containers for moving cardSet from multiple cards
     * @param source {@link CardContainer} that is moving cards
     * @param target {@link CardContainer} listening for cards
     * @param cards {@link CardSet} cards to be moved
     * @return {@link PlayerAction} action happened
     */
    public static PlayerAction get(CardContainer source, CardContainer target, CardSet cards) {
        PlayerAction playerAction = new PlayerAction();

        playerAction.setOriginContainer(source);
        playerAction.setCards(cards);
        playerAction.setTargetContainer(target);

        return playerAction;
    }


    /**
     * No target is set here, so setTargetContainer must be called before performAction or
     * prepareUndo.
     */
    public static PlayerAction get(CardContainer cardContainer, CardSet cards) {
        PlayerAction playerAction = new PlayerAction();
        playerAction.setOriginContainer(cardContainer);
        playerAction.setCards(cards);
        return playerAction;
    }

    /**
     * Flip action, only used to animate in standard way
     */
    public static PlayerAction getFlip(CardContainer fromContainer, CardContainer toContainer, Card card) {
        PlayerAction actionGet = get(fromContainer, toContainer, card);
        actionGet.setDuration(200);
        return actionGet;
    }

    public static PlayerAction getReset(CardContainer deckPile, CardContainer wastePile, CardSet cardSet) {
        PlayerAction action = get(deckPile, wastePile, cardSet);
        action.setDuration(200);
        return action;
    }

    public static PlayerAction getDrag(CardContainer player, CardSet cardSet) {
        PlayerAction dragCard = get(player, cardSet);
        dragCard.setDuration(200);
        return dragCard;
    }

    /**
     * Uses GameAnimator's card delay for the duration instead of a fixed 200 ms.
     */
    public static PlayerAction getFoundation(CardContainer origin, CardContainer target, CardSet cards) {
        PlayerAction action = get(origin, target, cards);
        int duration = GameAnimator.getCardAnimationDelay();
        action.setDuration(duration);
        Logger.d("Foundation animation duration", duration);
        return action;
    }

    /**
     * Takes the card from the source container and hands the action's transfer container to the dragging layout
     */
    public static PlayerAction getFoundationMagnet(CardContainer sourceContainer, CardContainer targetContainer, Card card, CardPileLayout dragRef) {
        // takeCards runs before any performAction, so the returned action's cards are already out
        // of the source. The dragging layout is then handed the action's new transfer container.
        PlayerAction action = getFoundation(sourceContainer, targetContainer, sourceContainer.takeCards(card));
        dragRef.setCardContainer(action.getTransferContainer());
        return action;
    }

    /**
     * A second call is reported to analytics as a GameException and changes nothing. Otherwise the
     * origin is notified before the target, and both results are kept for undo.
     */
    public void performAction() {
        if (actionPerformed > 0) {
            String errorMessage = "Action performed twice " + this;
            GameException gameException = new GameException(errorMessage);
            AnalyticsHelper.logCrashlyticsException(gameException);
        } else {
            if (takeCards) {
                targetContainer.addCards(originContainer.takeCards(cards));
            } else {
                targetContainer.addCards(cards);
            }
            originActionResult = originContainer.onActionPerformed();
            targetActionResult = targetContainer.onActionPerformed();
            actionPerformed++;
        }
    }

    /**
     * Take cards back from target
     */
    public void prepareUndo() {
        // Must run before performUndo. The undo hooks get the saved results first; then the cards
        // are taken back from the target, and setCards rebuilds the transfer container around
        // them.
        originContainer.onUndoAction(originActionResult);
        targetContainer.onUndoAction(targetActionResult);
        setCards(targetContainer.takeCards(cards));
    }

    /**
     * skipRules lets the cards land on the origin even if its normal placement rules would reject
     * them. Both containers are then notified again.
     */
    public void performUndo() {
        boolean skipRules = true;
        originContainer.addCards(cards, skipRules);
        originContainer.onActionPerformed();
        targetContainer.onActionPerformed();
    }

    public void revertAction() {
        // revert action skips container rules
        boolean skipRules = true;
        // Unlike performUndo, this only returns the cards; neither container's onActionPerformed
        // runs.
        originContainer.addCards(cards, skipRules);
    }

    public void setTakeCards(boolean takeCards) {
        this.takeCards = takeCards;
    }

    public ActionScore getScore() {
        return score;
    }

    public void setScore(ActionScore score) {
        this.score = score;
    }

    public CardContainer getOriginContainer() {
        return originContainer;
    }

    public void setOriginContainer(CardContainer originContainer) {
        this.originContainer = originContainer;
    }

    public CardContainer getTargetContainer() {
        return targetContainer;
    }

    public void setTargetContainer(CardContainer targetContainer) {
        this.targetContainer = targetContainer;

    }

    public CardSet getCards() {
        return cards;
    }

    /**
     * Each call wraps the given set in a new CardSet and replaces transferContainer, so a transfer
     * container fetched earlier no longer belongs to this action.
     */
    public void setCards(CardSet card) {
        this.cards = new CardSet(card);
        transferContainer = new TransferContainer(this.cards);
    }

    /**
     * @return card container used to store card playerAction
     */
    public TransferContainer getTransferContainer() {
        return transferContainer;
    }

    /**
     * @return readable representation of card playerAction
     */
    @Override
    public String toString() {
        return String.format(Locale.US
                , "Action from %s put %s into %s"
                , getOriginContainer(), getCards(), getTargetContainer());
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAnimatedFromContainer(boolean animated) {
        animateFromContainer = animated;
    }

    public boolean isAnimatedFromContainer() {
        return animateFromContainer;
    }

    /**
     * @return Does action have playableCard for moving and PlayerView
     */
    public boolean has() {
        // Checks run in order so nothing null is dereferenced: the card set, its first card, then
        // that card's view. Returns false if any of them is missing.
        return getCards() != null && getCards().getFirst() != null && getCards().getFirst().getCardView() != null;
    }
}
