/*
 * Fixes the app store and the game target at class load by parsing constant names, then answers
 * simple queries about them. valueOf throws IllegalArgumentException if either string matches no
 * constant, which fails class initialization.
 */
package com.solvavex.build;

public class ReleaseConfig {

    private static final AppStore APP_STORE = AppStore.valueOf("GooglePlay");
    private static final Target game = Target.valueOf("slive");

    public static boolean isAmazon() {
        return APP_STORE == AppStore.Amazon;
    }

    public static boolean isPlay() {
        return APP_STORE == AppStore.GooglePlay;
    }

    public static boolean isS1A() {
        return game.equals(Target.s1a);
    }

    public static boolean isSLive() {
        return game.equals(Target.slive);
    }

    /**
     * Checks Amazon first, then Google Play; with APP_STORE set to GooglePlay this returns
     * googlePlay.
     */
    public static String getPlatform() {
        return isAmazon() ? "amazon" : isPlay() ? "googlePlay" : "android";
    }

    public enum Target {
        s1a, slive
    }

    public enum AppStore {
        GooglePlay, Amazon
    }
}
