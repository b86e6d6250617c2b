/*
 * Represents one sync event: a key, a float value and a millisecond timestamp, set by the
 * two-argument constructor or filled from a database row.
 */
package com.solvavex.solitaire.sync.model;

import java.io.Serializable;

public class MobileSyncEventModel implements Serializable {

	public Long timestamp;
	public String event;
	public float value;
	
	public MobileSyncEventModel(){}
	
	public MobileSyncEventModel(String event, float value){
		this.event = event;
		this.value = value;
		this.timestamp = System.currentTimeMillis();
	}
}
