/*
 * Reports a mega sale starting or ending through the public started flag.
 */
package com.solvavex.solitaire.events;

public class MegaSaleEvent extends BaseEvent
{
    public boolean started;

    public MegaSaleEvent(Object sender, boolean started)
    {
        super(sender);

        this.started = started;
    }
}
