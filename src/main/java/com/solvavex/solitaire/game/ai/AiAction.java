/*
 * Extends PlayerAction with an integer delay that starts at zero and can be replaced or added to.
 * The constructors are protected, so outside callers create instances through the static get
 * factories.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.cards.CardSet;

import java.util.Locale;

public class AiAction extends PlayerAction {

	private int delay = 0;

	protected AiAction() {
		super();
	}

	protected AiAction(CardContainer originContainer, CardSet cards) {
		super(originContainer, cards);
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * Adds to the current delay rather than replacing it, so several timing steps can be summed
	 * into one action.
	 */
	public void addDelay(int inc) {
		this.delay += inc;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "Action from %s to %s in %d", getOriginContainer(), getTargetContainer(), getDelay());
	}

	public static AiAction get(CardContainer origCardContainer, CardSet cards) {
		return new AiAction(origCardContainer, cards);
	}

	public static AiAction get() {
		return new AiAction();
	}

}
