/*
 * Pairs each server endpoint with a live base URL and a dev base URL, selected through get(). Each
 * constant also carries a Version, which defaults to Release.
 */
package com.solvavex.build;

public enum UrlConfig {
    CDN_CONFIG("https://cdn.gamestudio.example/release-1/static/mobile/control/android/",
            "http://staging-cdn.gamestudio.example/control/android/"),
    CDN_SALES("https://cdn.gamestudio.example/release-1/static/mobile/sales/android/",
            "http://staging-cdn.gamestudio.example/sales/android/"),
    CDN_AVATAR("https://cdn.gamestudio.example/release-1/static/mobile/avatars/android/",
            "http://staging-cdn.gamestudio.example/avatars/android/"),
    CDN_WT_ARCHIVE("https://cdn.gamestudio.example/release-1/static/mobile/worldtour/",
            "http://staging-cdn.gamestudio.example/"),
    CDN_SHUFFLE("https://cdn.gamestudio.example/release-1/static/mobile/shuffle/android/",
            "http://staging-cdn.gamestudio.example/shuffle/android/"),
    /**
     * GAME_API's live value has no trailing slash while GAME_API_VX's has one, so appended paths
     * behave differently for the two.
     */
    GAME_API("https://api.gamestudio.example/mobs",
            "http://dev.gamestudio.example/api"),
    GAME_API_VX("https://api.gamestudio.example/mobs/v1/",
            "http://dev.gamestudio.example/api/v1/"),
    OG_STORY_FLOW("http://api.gamestudio.example/mobs/og-story/",
            "http://dev.gamestudio.example/og-story-version/"),
    ANALYTICS("http://logs.gamestudio.example/tracking-mobs-android.json",
            "http://staging-stats.gamestudio.example/tracking-ko-android.json");

    /**
     * Release for all nine constants, since each uses the two-argument constructor.
     */
    Version version = Version.Release;

    /**
     * live is the value get() returns; dev holds the matching URL for the same endpoint.
     */
    String live, dev;

    UrlConfig(String live, String dev) {
        this.live = live;
        this.dev = dev;
    }

    UrlConfig(String live, String dev, Version v) {
        this.live = live;
        this.dev = dev;
        version = v;
    }

    /**
     * Returns live whatever the version is; GAME_API, for example, yields its first constructor
     * argument.
     */
    public String get() {
        if (version.isDebug()) {
        }
        return live;
    }

    /**
     * isDebug compares with Debug through equals, which for enum constants is identity.
     */
    enum Version {
        Release, Debug
        ;


        public boolean isDebug() {
            return equals(Debug);
        }
    }
}
