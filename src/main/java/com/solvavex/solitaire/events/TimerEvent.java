/*
 * Carries a countdown's remaining milliseconds and, optionally, its maximum, from which isStart
 * decides whether the timer has just begun.
 */
package com.solvavex.solitaire.events;

public class TimerEvent extends BaseEvent
{
	long remaining;
	long maxMs;

	public TimerEvent(Object sender, long remainingMs, long maxMs)
	{
		super(sender);
		
		this.remaining = remainingMs;
		this.maxMs = maxMs;
	}

	public TimerEvent(Object sender, long remainingMs)
	{
		super(sender);

		this.remaining = remainingMs;
	}
	
	public long getRemaining()
	{
		return remaining;
	}

	/**
	 * With the one-argument constructor maxMs stays 0, so this is true only when remaining is 0.
	 * With a maximum of 30000 it is true only while remaining is still 30000.
	 */
	public boolean isStart()
	{
		return maxMs == remaining;
	}
}
