/*
 * Reports a change in the magic amount. purchased stays false unless the two-argument constructor
 * or the setter sets it, so listeners can tell bought magic apart from other changes.
 */
package com.solvavex.solitaire.events;

public class MagicAmountChangedEvent extends BaseEvent
{
	boolean purchased;

	public MagicAmountChangedEvent(Object sender) {
		super(sender);
	}

	public MagicAmountChangedEvent(Object sender, boolean purchased)
	{
		super(sender);

		setPurchased(purchased);
	}

	public boolean isPurchased()
	{
		return purchased;
	}

	public void setPurchased(boolean purchased)
	{
		this.purchased = purchased;
	}
}
