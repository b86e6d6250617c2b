package com.solvavex.networking.MHAnalytics;

/**
 * Class used to provide data for sending request to analytics
 */
public class MHAnalyticsConfig {

    /**
     * Default send interval, in seconds.
     */
    private final static Integer SEND_AT_INTERVAL = 30;
    private String ANALYTICS_URL = "";
    private boolean isDebug = false;
    private int sendInterval = SEND_AT_INTERVAL;
    /**
     * This flag is checked on every event call. The timer is only started or cancelled when
     * setConfig or forceSendNow runs.
     */
    public boolean isEnabled = true;

    /**
     * Constructor
     */
    public MHAnalyticsConfig() {

    }

    /**
     * Return send interval in seconds
     * @return interval in seconds (Integer)
     */
    public Integer getSendInterval() {

        // The value is checked when read, not when set, so a bad interval only fails when the
        // timer is scheduled.
        if (this.sendInterval <= 0) {
            throw new RuntimeException("MHAnalytics 'send interval' is lower or equal to 0. Invalid value!");
        }

        return this.sendInterval;
    }

    /**
     * Return analytics server url
     * @return analytics url (String)
     */
    public String getAnalyticsURL() {

        if (this.ANALYTICS_URL.equals("")) {
            // This exception is thrown at send time. runProcess catches it and treats the batch as
            // failed.
            throw new RuntimeException("MHAnalytics 'analytics url' was not set");
        }

        return ANALYTICS_URL;
    }

    /**
     * Set analytics server url
     * @param ANALYTICS_URL - Analytics server url (String)
     */
    public void setAnalyticsURL(String ANALYTICS_URL) {
        this.ANALYTICS_URL = ANALYTICS_URL;
    }

    /**
     * Set send interval in seconds
     * @param sendInterval - Sending interval
     */
    public void setSendInterval(Integer sendInterval) {
        // A null argument throws NullPointerException on unboxing.
        this.sendInterval = sendInterval;
    }

    /**
     * Return debug status. TRUE - in debug mode, FALSE - in release mode
     * @return isDebug - Debug status
     */
    public boolean isDebug() {
        return this.isDebug;
    }

    /**
     * Set debug status
     * @param isDebug - Debug status - TRUE (debug mode enabled) or FALSE (no debug data will be shown)
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

}
