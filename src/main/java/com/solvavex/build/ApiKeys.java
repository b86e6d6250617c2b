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

    /** app id and api key given to the Swrve sdk (SwrveHelper.init) */
    public static class Swrve {
        public static final int appId = 0; // placeholder: the Swrve app id of a release build
        public static final String apiKey = "SWRVE_API_KEY_PLACEHOLDER";
    }

    public static class TrackingAcquisition {

        /** ids given to the TUNE (MobileAppTracker) sdk */
        public static class MobileAppTracker {
            public static final String advertiserId = "MAT_ADVERTISER_ID_PLACEHOLDER";
            public static final String conversionKey = "MAT_CONVERSION_KEY_PLACEHOLDER";
        }

        /** app key and secret given to the embedded GrowMobileSDK (it signs its tracking requests with them) */
        public static class GrowMobile {
            public static final String appKey = "GROWMOBILE_APP_KEY_PLACEHOLDER";
            public static final String appSecret = "GROWMOBILE_APP_SECRET_PLACEHOLDER";
        }
    }
}
