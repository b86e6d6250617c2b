/*
 * Carries an int ttl from its sender, returned unchanged by getTtl.
 */
package com.solvavex.solitaire.events;

public class StatsEvent extends BaseEvent
{
	int ttl;

	public StatsEvent(Object sender, int ttl)
	{
		super(sender);

		this.ttl = ttl;
	}

	public int getTtl()
	{
		return ttl;
	}
}
