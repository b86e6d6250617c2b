/* Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), written from this app's callers: keeps
   the values set on it and every hit sent through send(Map), made as the real tracker makes it (those values with the
   hit's params over them), readable across trackers with getAllSentHits(). Nothing goes over the network. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final List<Map<String, String>> ALL_SENT_HITS = new ArrayList<Map<String, String>>();

    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String trackingId) {
        if (trackingId != null) {
            values.put("&tid", trackingId);
        }
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Keeps a copy of the hit as it was sent: the values set on this tracker with the params over them. */
    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (this) {
            Map<String, String> merged = new HashMap<String, String>(values);
            merged.putAll(params);
            hit = Collections.unmodifiableMap(merged);
        }
        synchronized (ALL_SENT_HITS) {
            ALL_SENT_HITS.add(hit);
        }
    }

    /** The hits sent through every tracker in this process, oldest first. */
    public static List<Map<String, String>> getAllSentHits() {
        synchronized (ALL_SENT_HITS) {
            return Collections.unmodifiableList(new ArrayList<Map<String, String>>(ALL_SENT_HITS));
        }
    }

    public static void clearAllSentHits() {
        synchronized (ALL_SENT_HITS) {
            ALL_SENT_HITS.clear();
        }
    }
}
