/*
 * Base for card piles. Subclasses supply the card storage through the abstract methods, while this
 * class owns a per-container Otto bus for added, removed, empty and invalidate events, an optional
 * attached view and a lock flag. takeCards(Card) wraps one card in a set and delegates to the set
 * version.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.CardRemovedEvent;
import com.solvavex.solitaire.game.events.ContainerEmptyEvent;
import com.solvavex.solitaire.game.events.InvalidateEvent;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.squareup.otto.Bus;

public abstract class CardContainer {

    protected CardPileLayout view;
    protected boolean locked = false;
    protected Bus eventBus = new Bus();

    protected CardContainer() {

    }

    public Bus getEventBus() {
        return eventBus;
    }

    protected void broadcastCardRemoved(Card card) {
        eventBus.post(new CardRemovedEvent(this, card));
    }

    protected void broadcastContainerEmpty() {
        eventBus.post(new ContainerEmptyEvent(this));
    }

    protected void broadcastCardAdded(Card card) {
        eventBus.post(new CardAddedEvent(this, card));
    }

    public CardPileLayout getView() {
        return view;
    }

    public void setView(CardPileLayout view) {
        this.view = view;
    }

    public abstract Card peekTopCard();

    public abstract CardSet getAllCards();

    public abstract boolean canAddCards(CardSet cards);

    public abstract void addCards(CardSet cards);

    public abstract void addCards(CardSet cards, boolean forced);

    public abstract Card takeTopCard();

    public abstract CardSet takeCards(CardSet cards);

    public CardSet takeCards(Card card) {
        return takeCards(CardSet.withCard(card));
    }

    /**
     * A container counts as attached once a non-null view has been set.
     */
    public boolean isAttached() {
        return view != null;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void invalidateContainer() {
        eventBus.post(new InvalidateEvent(this));
    }

    /**
     * Hook run after an action; subclasses override it to react, as BasicContainer does by
     * announcing an empty pile. The base result is 0.
     */
    public int onActionPerformed() {
        return 0;
    }

    public void onUndoAction(int actionResult) {

    }
}
