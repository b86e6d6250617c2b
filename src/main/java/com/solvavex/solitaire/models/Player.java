/*
 * Holds a player's profile in plain in-memory fields, covering name, avatar, Facebook id, country,
 * level, gender and forfeit state. User extends it and overrides several accessors to read and
 * write stored preferences instead of these fields. Level is the only field whose setter
 * transforms its input.
 */
package com.solvavex.solitaire.models;

import com.solvavex.solitaire.game.ai.AiLevel;

public class Player {

    /**
     * Protected so that subclasses can read these fields directly. User bypasses most of them by
     * overriding the accessors.
     */
    protected String name;
    protected String picture;
    protected String facebookId;
    protected int level;
    protected int country;
    protected boolean has_avatar;
    protected int use_count;

    private boolean bundle;
    private int gender;
    private int levelModifier;
    /**
     * 0 until a forfeit time is set.
     */
    private long scheduledForfeitUTC = 0;
    private boolean stuck = false;

    public Player() {

    }

    /**
     * The given string is stored as both name and picture.
     */
    public Player(String name) {
        this.picture = name;
        this.name = name;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public long getScheduledForfeitUTC() {
        return scheduledForfeitUTC;
    }

    public void setScheduledForfeitUTC(long scheduledForfeitUTC) {
        this.scheduledForfeitUTC = scheduledForfeitUTC;
    }

    public int getUseCount() {
        return use_count;
    }

    public void setUseCount(int use_count) {
        this.use_count = use_count;
    }

    public boolean hasAvatar() {
        return has_avatar;
    }

    public boolean isBundle() {
        return bundle;
    }

    public void setHasAvatar(boolean local_avatar) {
        has_avatar = local_avatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // Stores whatever AiLevel.checkLevel returns for the input, not the raw value.
        this.level = AiLevel.checkLevel(level);
    }

    public void setStuck(boolean stuck) {
        this.stuck = stuck;
    }

    public boolean isStuck() {
        return stuck;
    }

    @Override
    public String toString() {
        // Prints the fields, not the getters, for name and Facebook id. In a User those fields are
        // not filled by the overridden setters.
        return "[" + name + " " + facebookId + " " + country + " hasAvatar: " + hasAvatar() + " bundle: " + isBundle() + "]";
    }

    public void setBundle(boolean bundle) {
        this.bundle = bundle;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }


    public void setLevelModifier(int levelModifier) {
        this.levelModifier = levelModifier;
    }

    public int getLevelModifier() {
        return levelModifier;
    }
}
