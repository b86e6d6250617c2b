package com.solvavex.solitaire;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.solvavex.solitaire.mobile";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googleplaySlive";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "";
    // Fields from product flavor: googleplay
    public static final String APP_STORE = "GooglePlay";
    public static final String FLAVOR_app_store = "googleplay";
    // Fields from product flavor: slive
    public static final String game = "slive";
    public static final String FLAVOR_game = "slive";
}
