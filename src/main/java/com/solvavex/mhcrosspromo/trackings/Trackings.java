/*
 * Keeps one shared instance, created on the first getInstance call, that sends banner events to an
 * optional MHAnalytics instance and to each registered ITracking. Events reach only what is
 * registered at the moment track runs, so the analytics instance and trackers should be set up
 * before any event. Exceptions go only to the trackers.
 */
package com.solvavex.mhcrosspromo.trackings;

import com.solvavex.mhcrosspromo.models.Banner;
import com.solvavex.mhcrosspromo.models.BannerVersion;
import com.solvavex.mhcrosspromo.trackings.interfaces.ITracking;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;
import com.solvavex.networking.MHAnalytics.MHAnalytics;

import java.util.ArrayList;

public class Trackings {
	private static Trackings _instance = null;
	private MHAnalytics mhAnalytics;
	private ArrayList<ITracking> trackers = new ArrayList<ITracking>();
	
	public static Trackings getInstance()
	{
	  if (_instance == null)
	  {
	    _instance = new Trackings();
	  }
	  return _instance;
	}
	
	public void setMHAnalytics(MHAnalytics mhAnalytics) {
		this.mhAnalytics = mhAnalytics;
	}
	
	public void addAnalytics(ITracking tracker) {
		this.trackers.add(tracker);
	}
	
	public void track(TrackerEvent.EventAction action, TrackerEvent event) {
		if (mhAnalytics != null) {
			// Sends the banner id with value 1; bannerID holds the banner slug, so both track
			// overloads send the same name for a banner.
			mhAnalytics.sendEvent(event.bannerID, 1);
		}
		for (ITracking tracker : trackers) {
			tracker.trackEvent(action, event);
		}
	}
	
	public void track(TrackerEvent.EventAction action, Banner banner, BannerVersion version) {
		if (mhAnalytics != null) {
			mhAnalytics.sendEvent(banner.slug, 1);
		}
		for (ITracking tracker : trackers) {
			// A fresh TrackerEvent is built for each tracker.
			tracker.trackEvent(action, new TrackerEvent(banner, version));
		}
		
	}
	
	public void trackException(Exception exception) {
		for (ITracking tracker : trackers) {
			tracker.trackException(exception);
		}
	}
}
