package com.solvavex.networking.MHAnalytics;

/**
 * Class used to store session, facebook and device id values for user
 */
public class MHAnalyticsUserConfig {

    /**
     * These are sent as sID, fID and dID. Empty values are sent unchanged.
     */
    public String sessionID = "";
    public String facebookID = "";
    public String deviceID = "";

    /**
     * Constructor
     */
    public MHAnalyticsUserConfig() {}

}
