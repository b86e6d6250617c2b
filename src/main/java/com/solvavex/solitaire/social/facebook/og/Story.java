/*
 * Holds one social story's settings (action, object URL, object type and id) together with a
 * cooldown that limits how often it may be sent. Callers build it with the chaining setters. After
 * a send they call onStorySent to stamp the time, and before the next send they call isInCooldown.
 * Both methods read the same clock, TimeUtil.getUTCSeconds, in seconds.
 */
package com.solvavex.solitaire.social.facebook.og;

import android.text.TextUtils;

import com.solvavex.android.util.TimeUtil;

public class Story {

    public String action;
    public String objectUrl;
    public String objectType;
    public String objectId;
    /**
     * Zero until the first onStorySent, so a fresh story is out of cooldown unless cooldownSeconds
     * exceeds the current clock value.
     */
    public long lastTimeStamp = 0;
    public long cooldownSeconds;

    public String getAction() {
        return action;
    }

    public Story setAction(String action) {
        this.action = action;
        return this;
    }

    public String getObjectUrl() {
        return objectUrl;
    }

    public Story setObjectUrl(String objectUrl) {
        this.objectUrl = objectUrl;
        return this;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * Returns void, unlike setAction, setObjectUrl and setCooldownSeconds, so it cannot be chained
     * after them.
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public long getCooldownSeconds() {
        return cooldownSeconds;
    }

    public Story setCooldownSeconds(long cooldownSeconds) {
        this.cooldownSeconds = cooldownSeconds;
        return this;
    }

    public void onStorySent() {
        setTimestamp(TimeUtil.getUTCSeconds());
    }

    private void setTimestamp(long ts) {
        lastTimeStamp = ts;
    }

    public boolean isInCooldown() {
        long now = TimeUtil.getUTCSeconds();
        // Example: sent at 1000 with cooldown 60; at 1030 the gap 30 is below 60, so true, while
        // at 1060 the gap equals 60, so false.
        return (now - lastTimeStamp) < cooldownSeconds;
    }

    public boolean hasObjectTypeAndId() {
        // True only when both id and type are non-null and non-empty; objectUrl plays no part.
        return !TextUtils.isEmpty(getObjectId()) && !TextUtils.isEmpty(getObjectType());
    }

}
