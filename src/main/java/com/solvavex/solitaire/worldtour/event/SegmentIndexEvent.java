/*
 * Event reporting a list position, as an index within a count, and a scroll direction;
 * LayeredMapController uses the direction to pick the next chunk and uses index and count to spot
 * the bottom.
 */
package com.solvavex.solitaire.worldtour.event;

import com.solvavex.solitaire.events.BaseEvent;

public class SegmentIndexEvent extends BaseEvent {
	int index, count, direction;
	
	public SegmentIndexEvent(Object sender, int index, int count, int direction) {
		super(sender);
		this.index = index;
		this.count = count;
		this.direction = direction;
	}

	public int getIndex() {
		return index;
	}

	public int getCount() {
		return count;
	}

	public int getDirection() {
		return direction;
	}

	public static class Direction {
		public static final int INVALID = 0;
		public static final int DOWN = -1;
		public static final int UP = 1;
	}
}
