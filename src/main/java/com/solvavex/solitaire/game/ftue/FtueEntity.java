/*
 * Describes one bubble: the view it targets, its message resource, a label used as its persistent
 * identity, and placements for the default, landscape and tablet-portrait layouts. It also holds
 * runtime state: a two-touch countdown, target coordinates, display duration, start time and the
 * consumed flag. Gson skips transient fields, so only the label, consumed flag, orientation flags,
 * start time and the landscape and tablet placements reach the saved JSON.
 */
package com.solvavex.solitaire.game.ftue;

import com.google.gson.annotations.SerializedName;

public class FtueEntity {

    private boolean mLandscape = false;
    private transient PositionType mType = PositionType.ABOVE;
    private transient int mViewId;
    private transient int mStringResId;
    private String mLabel;
    /**
     * Starts at 2; consumeTouch counts it down and resetTouchCounter restores it.
     */
    private transient int touchEventCounter = 2;
    private transient int targetX;
    private transient int targetY;
    private transient int duration = 0;
    private long startTime;

    private boolean tabletPortrait;

    // stored under the key "e" in the persisted JSON
    @SerializedName("e")
    boolean consumed = false;

    public enum PositionType {
        LEFT,
        RIGHT,
        ABOVE,
        BELOW,
        COMPUTE
    }

    /**
     * Not transient, so these two placements are serialized with the entity, though
     * FtueBubbleHelper copies back only the consumed flag on load.
     */
    private PositionType mTypeLandscape;
    private PositionType mTypePortraitTablet;

    /**
     * All three placements take mType's default, ABOVE.
     */
    public FtueEntity(int viewId, int stringResId, String label) {
        mViewId = viewId;
        mStringResId = stringResId;
        mLabel = label;
        mTypeLandscape = mType;
        mTypePortraitTablet = mType;
    }

    public FtueEntity(int viewId, int stringResId, String label, PositionType type) {
        mViewId = viewId;
        mStringResId = stringResId;
        mLabel = label;
        mType = type;
        mTypeLandscape = type;
        mTypePortraitTablet = type;
    }

    /**
     * Tablet portrait reuses the default placement.
     */
    public FtueEntity(int viewId, int stringResId, String label, PositionType type, PositionType typeLandscape) {
        mViewId = viewId;
        mStringResId = stringResId;
        mLabel = label;
        mType = type;
        mTypeLandscape = typeLandscape;
        mTypePortraitTablet = type;
    }

    public FtueEntity(int viewId, int stringResId, String label, PositionType type, PositionType typeLandscape, PositionType typeTabletPortrait) {
        mViewId = viewId;
        mStringResId = stringResId;
        mLabel = label;
        mType = type;
        mTypeLandscape = typeLandscape;
        mTypePortraitTablet = typeTabletPortrait;
    }

    /**
     * Returns true from the second call on: 2→1 returns false, 1→0 returns true, and further calls
     * go negative and keep returning true until reset.
     */
    public boolean consumeTouch() {
        touchEventCounter--;
        return touchEventCounter <= 0;
    }

    public void resetTouchCounter() {
        touchEventCounter = 2;
    }

    public int getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTabletPortrait (boolean tabletPortrait){
        this.tabletPortrait = tabletPortrait;
    }

    /**
     * Landscape takes precedence over tablet portrait: with both flags set, mTypeLandscape is
     * returned; with neither, mType.
     */
    public PositionType getDirection() {
        return mLandscape ? mTypeLandscape : tabletPortrait ? mTypePortraitTablet: mType;
    }

    public void setLandscape(boolean landscape) {
        mLandscape = landscape;
    }

    /**
     * Changes only the default placement; the landscape and tablet-portrait placements keep their
     * values.
     */
    public void setDirection(PositionType type) {
        mType = type;
    }

    public void setDirection(PositionType type, PositionType typeLandscape) {
        mType = type;
        mTypeLandscape = typeLandscape;
    }

    public int getTargetY() {
        return targetY;
    }

    public void setTargetY(int targetY) {
        this.targetY = targetY;
    }

    public int getTargetX() {
        return targetX;
    }

    public void setTargetX(int targetX) {
        this.targetX = targetX;
    }

    public int getViewId() {
        return mViewId;
    }

    public void setViewId(int viewId) {
        mViewId = viewId;
    }

    public int getStringResId() {
        return mStringResId;
    }

    public void setStringResId(int stringResId) {
        mStringResId = stringResId;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    /**
     * Tests mType only, ignoring the landscape and tablet-portrait choice made by getDirection.
     */
    public boolean isAbove() {
        return mType == PositionType.ABOVE;
    }
}
