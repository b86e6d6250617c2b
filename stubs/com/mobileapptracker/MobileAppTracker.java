/* Stand-in for the MobileAppTracker (TUNE) attribution SDK (com.mobileapptracker), written from this app's callers:
   takes its ids/settings and the sessions and events it is asked to measure, and sends nothing. */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

    private MobileAppTracker() {
    }

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        return new MobileAppTracker();
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
    }

    public void setAndroidId(String androidId) {
    }

    public void setDeviceId(String deviceId) {
    }

    public void setMacAddress(String macAddress) {
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }

    public void measureEvent(MATEvent event) {
    }
}
