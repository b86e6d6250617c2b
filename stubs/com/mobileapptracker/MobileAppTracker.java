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

    public static synchronized MobileAppTracker getInstance() {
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

    public Context getContext() {
        return context;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getConversionKey() {
        return conversionKey;
    }

    public synchronized String getGoogleAdvertisingId() {
        return googleAdvertisingId;
    }

    public synchronized boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }

    public synchronized String getAndroidId() {
        return androidId;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized String getMacAddress() {
        return macAddress;
    }

    public synchronized String getReferralSource() {
        return referralSource;
    }

    /** Times (epoch ms) of the sessions measured. */
    public synchronized List<Long> getMeasuredSessions() {
        return new ArrayList<Long>(measuredSessions);
    }

    public synchronized List<MATEvent> getMeasuredEvents() {
        return new ArrayList<MATEvent>(measuredEvents);
    }
}
