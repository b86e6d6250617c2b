/* Stand-in for the MobileAppTracker (TUNE) attribution SDK (com.mobileapptracker), written from this app's callers:
   keeps its ids/settings and the sessions and events it was asked to measure, for tests to read; sends nothing. */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {

    private static MobileAppTracker instance;

    private final Context context;
    private final String advertiserId;
    private final String conversionKey;
    private String googleAdvertisingId;
    private boolean limitAdTrackingEnabled;
    private String androidId;
    private String deviceId;
    private String macAddress;
    private String referralSource;
    private final List<Long> measuredSessions = new ArrayList<Long>();
    private final List<MATEvent> measuredEvents = new ArrayList<MATEvent>();

    private MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        this.context = context;
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(context, advertiserId, conversionKey);
        return instance;
    }

    public synchronized void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        this.googleAdvertisingId = adId;
        this.limitAdTrackingEnabled = isLATEnabled;
    }

    public synchronized void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public synchronized void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /** Keeps the package that started the activity (the referring app), if any. */
    public synchronized void setReferralSources(Activity activity) {
        this.referralSource = activity != null ? activity.getCallingPackage() : null;
    }

    public synchronized void measureSession() {
        measuredSessions.add(System.currentTimeMillis());
    }

    public synchronized void measureEvent(MATEvent event) {
        measuredEvents.add(event);
    }
}
