/*
 * Contract that Trackings calls on each registered backend for every banner event and every
 * reported exception.
 */
package com.solvavex.mhcrosspromo.trackings.interfaces;

import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public interface ITracking {
	void trackEvent(TrackerEvent.EventAction action, TrackerEvent event);
	void trackException(Exception exception);
}
