/*
 * Signals a successful purchase; it carries only the sender given to BaseEvent.
 */
package com.solvavex.solitaire.events;

public class BuySuccessfulEvent extends BaseEvent
{
    public BuySuccessfulEvent(Object sender)
    {
        super(sender);
    }
}
