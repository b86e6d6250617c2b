/*
 * Plain holder for one feedback report, turned into JSON by FeedbackApiHelper; every field is a
 * string.
 */
package com.solvavex.solitaire.feedback;

public class FeedbackData {
    public String userEmail;
    public String facebookId;
    public String userId;
    public String sessionId;
    public String appVersion;
    public String deviceId;
    public String appPackageName;
    /**
     * Filled as height then width, e.g. "1920x1080".
     */
    public String screenResolution;
    public String screenDensity;
    public String payingStatus;
    public String deviceLanguage;
    public String phoneModel;
    public String phoneBrand;
    public String device;
    public String product;
    public String androidId;
    public String androidVersion;
    public String maxMemory;
    /**
     * Holds "yes" or "no".
     */
    public String isRooted;
    public String networkType;
    public String platform;
    public String messageContent;

}
