/*
 * Holds the update and feature-flag sections of a fetched configuration, plus a local timestamp
 * set by the caller from which elapsed whole days are derived.
 */
package com.solvavex.solitaire.cdn.pojo;

import java.util.concurrent.TimeUnit;

public class Config
{
    Update update;
    Flags features;
    private long localStamp;

    public boolean hasUpdate ()
    {
        return update != null && update.releaseVersion != null;
    }

    public boolean hasFeatures ()
    {
        return features != null && features.flags != null && features.flags.length > 0;
    }

    public Update getUpdate ()
    {
        return update;
    }

    public String getDescription (String currentVersion, String localeLanguage, boolean html)
    {
        return !this.hasUpdate () ? null : update.getDescription (currentVersion, localeLanguage, html);
    }

    public Flags getFeatures ()
    {
        return features;
    }

    public void setLocalTime (long timeInMilliseconds)
    {
        localStamp = timeInMilliseconds;
    }

    public long getLocalTime ()
    {
        return localStamp;
    }

    /**
     * Returns -1 while no time was set; otherwise truncates to whole days, so a stamp 36 hours old
     * gives 1.
     */
    public int getElapsedDays ()
    {
        return this.getLocalTime () == 0 ? -1 : (int) TimeUnit.MILLISECONDS.toDays (System.currentTimeMillis () - this.getLocalTime ());
    }

    /**
     * update.config is Update's nested Config type, not this class.
     */
    public boolean hasUpdateConfig ()
    {
        return hasUpdate () && update.config != null;
    }
}
