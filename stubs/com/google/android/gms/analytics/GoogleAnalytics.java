/* Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), written from this app's callers:
   one instance per process that makes Trackers (from a tracking id or a tracker XML resource) and holds the
   Logger. Nothing is sent anywhere. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(app);
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Makes a tracker from a tracker configuration XML resource, reading its ga_trackingId when there is one. */
    public synchronized Tracker newTracker(int configResId) {
        return newTracker(readTrackingId(configResId));
    }

    private String readTrackingId(int configResId) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(configResId);
            boolean inTrackingId = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    inTrackingId = "string".equals(parser.getName())
                            && "ga_trackingId".equals(parser.getAttributeValue(null, "name"));
                } else if (event == XmlPullParser.TEXT && inTrackingId) {
                    return parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    inTrackingId = false;
                }
            }
        } catch (Resources.NotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }
}
