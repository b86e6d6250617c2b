/*
 * Reports changed user details. Each constructor fills one group: the Facebook id and name, or the
 * stats-sync flag. Fields left unset keep null, false or 0. Paying status and AI level are set
 * afterwards through setters that return the event itself, so they chain after construction, as in
 * new UserDetailsChangedEvent(this).setAiLevel(2).
 */
package com.solvavex.solitaire.events;

import com.solvavex.solitaire.analytics.EventDefinitions;

public class UserDetailsChangedEvent extends BaseEvent
{
	//stats sync
	boolean statsSync;

	//facebook details
	String facebookId;
	String facebookName;

	//user details
	EventDefinitions.PayingStatus payingStatus;

	//ai level
	int aiLevel;

	public UserDetailsChangedEvent(Object sender) {
		super(sender);
	}
	
	public UserDetailsChangedEvent(Object sender, String facebookId, String facebookName) {
		super(sender);

		this.facebookId = facebookId;
		this.facebookName = facebookName;
	}

	public UserDetailsChangedEvent(Object sender, boolean statsSync) {
		super(sender);

		setStatsSync(statsSync);
	}

	/**
	 * False unless the boolean constructor or setStatsSync set it.
	 */
	public boolean isStatsSync()
	{
		return statsSync;
	}

	public void setStatsSync(boolean statsSync)
	{
		this.statsSync = statsSync;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getFacebookName() {
		return facebookName;
	}

	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}

    public EventDefinitions.PayingStatus getPayingStatus() {
		return payingStatus;
	}

	public UserDetailsChangedEvent setPayingStatus(EventDefinitions.PayingStatus payingStatus) {
		this.payingStatus = payingStatus;
		return this;
	}

	public UserDetailsChangedEvent setAiLevel(int aiLevel) {
		this.aiLevel = aiLevel;
		return this;
	}

	public int getAiLevel() {
		return this.aiLevel;
	}

}
