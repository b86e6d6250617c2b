package com.solvavex.build;

/**
 * Keys the app sends to its own web api and to the trackers. Plain settings: put the real values of a release
 * build here; the values below are placeholders.
 */
public class ApiKeys {

    /** sent as the "apikey" parameter of the game api requests */
    private static final String WEB_KEY = "WEB_API_KEY_PLACEHOLDER";

    public static String getWebKey() {
        return WEB_KEY;
    }

    public static class TrackingAcquisition {

        /** ids given to the TUNE (MobileAppTracker) sdk */
        public static class MobileAppTracker {
            public static final String advertiserId = "MAT_ADVERTISER_ID_PLACEHOLDER";
            public static final String conversionKey = "MAT_CONVERSION_KEY_PLACEHOLDER";
        }
    }
}
