/*
 * Holds the app's feature switches in one static map keyed by feature name. The map is filled with
 * built-in defaults when the class loads, and each entry is replaced when a remote config arrives
 * through onConfig. Lookups come in three strengths: enabled(name) reads only the on/off flag,
 * enabled(name, context) also runs every property check of the Feature, and available(name,
 * installVersion) adds the minimum install version test. Unknown names read as off. addFeature
 * replaces whole Feature objects, so a later call for the same name discards the earlier entry's
 * properties, while set(name, boolean) flips only the flag.
 */
package com.solvavex.build;

import android.content.Context;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.events.ConfigChangeEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

public class Config {

    public static final boolean ENABLE_LDB = true;
    public static final boolean ENABLE_INVITE = false;
    public static final boolean DEBUG = false;

	/**
	 * Keyed by Feature.getName(), which for FeatureDef-built entries is FeatureDef.get(); there is
	 * one entry per name and the last put wins.
	 */
	public final static Map<String, Feature> sfMap = new HashMap<>();

    static {
        // Defaults. Entries created with false still exist in the map, so set(name, true) can
        // later turn them on, whereas a name never added here can only appear through onConfig or
        // addFeature.
        addFeature(new Feature(FeatureDef.FT_OFFER_UPSELL, true));
        addFeature(new Feature(FeatureDef.FT_OFFER_ZERO_M, true));
        // The int argument becomes the minInstallVersion property. available(...) with an install
        // version below 16 returns false even while the flag is on, and both enabled(...) forms
        // ignore it.
        addFeature(new Feature(FeatureDef.FT_ADWORDS_TRACKING, 16, true));
        addFeature(new Feature(FeatureDef.FT_FB_OG_STORY, false));
        addFeature(new Feature(FeatureDef.FT_FB_OG_STORY_EXPLICIT_FLOW, false));
        addFeature(new Feature(FeatureDef.FT_FB_OG_STORY_IMPLICIT_FLOW, false));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_INVITE, false));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_INVITE_REWARD, false));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_LEADERBOARD_WIN, true));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_LEADERBOARD_LOSE, true));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_TOURNEY_WIN, true));
        addFeature(new Feature(FeatureDef.FT_OG_STORY_TOURNEY_LOSE, true));
		addFeature(new Feature(FeatureDef.FT_PARSE, false));
		addFeature(new Feature(FeatureDef.FT_PARSE_SEND_ON_TW, true));
        addFeature(new Feature(FeatureDef.FT_STATISTICS, true));
        addFeature(new Feature(FeatureDef.FT_STATISTICS_LOCAL_STATS, true));
        addFeature(new Feature(FeatureDef.FT_LEADERBOAR_API, true));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_WEEK_PRE_RESET_NOTIFICATIONS, false));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_WEEK_RESET_NOTIFICATION, true));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_REWARD, true));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_LOCAL_WINS, true));
        addFeature(new Feature(FeatureDef.FT_LEADERBOARD_WEEK_RESET, true));
        addFeature(new Feature(FeatureDef.FT_FREE_MAGIC_DISPERSED, true));
        addFeature(new Feature(FeatureDef.FT_SALE_CHECK_RESOURCE, true));
        addFeature(new Feature(FeatureDef.FT_SALE_CLEAN_UP, true));
        addFeature(new Feature(FeatureDef.FT_VIDEO_VUNGLE, false));
        addFeature(new Feature(FeatureDef.FT_VIDEO_ADCOLONY, false));  
        addFeature(new Feature(FeatureDef.FT_VIDEO_ADMOB, true));
        addFeature(new Feature(FeatureDef.FT_SDK_APPLOVIN_VIDEO, true));
        addFeature(new Feature(FeatureDef.FT_BANNER_ADMOB, true));
        addFeature(new Feature(FeatureDef.FT_BANNER_FAN, false));
        addFeature(new Feature(FeatureDef.FT_BANNER_APPLOVIN, false));  
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_ADMOB, true));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_FAN, false));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_CHARTBOOST, false));  
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_APPLOVIN, true));  

        addFeature(new Feature(FeatureDef.FT_UI_TABLET, true));
        addFeature(new Feature(FeatureDef.FT_ORIENTATION_CHANGE, false));
        addFeature(new Feature(FeatureDef.FT_ORIENTATION_CHANGE_OVERRIDE, true));
        addFeature(new Feature(FeatureDef.FT_CARDS_PACK_TABLET, false));

		addFeature(new Feature(FeatureDef.FT_STORE_AI_PAUSE_SIMULATION, false));
		addFeature(new Feature(FeatureDef.FT_EVO_DRAWER, false));
        addFeature(new Feature(FeatureDef.FT_APPSEE, false));
        addFeature(new Feature(FeatureDef.FT_AI_PLAY_TIME_BOOST, true));
        addFeature(new Feature(FeatureDef.FT_GAME_RUNNING_IN_BACKGROUND, true));


		addFeature(new Feature(FeatureDef.FT_NAGGING_STORE_CHECK, false));

        addFeature(new Feature(FeatureDef.FT_NAGGING_CDN_CONTROL, true));
        addFeature(new Feature(FeatureDef.FT_NAGGING_DISPLAY_ENDGAME, false));

        addFeature(new Feature(FeatureDef.FT_SOUNDS, true));

        addFeature(new Feature(FeatureDef.FT_SWRVE, false));
        addFeature(new Feature(FeatureDef.FT_KOCHAVA, false));
        addFeature(new Feature(FeatureDef.FT_TUNE, true));
        addFeature(new Feature(FeatureDef.FT_FIKSU, false));
        addFeature(new Feature(FeatureDef.FT_NEWRELIC, false));

        addFeature(new Feature(FeatureDef.FT_CDN_CONTROL, true));
        addFeature(new Feature(FeatureDef.FT_CDN_AVATAR_ONTHEFLY, true));

        addFeature(new Feature(FeatureDef.FT_UPDATE_BLOCK, false));

        addFeature(new Feature(FeatureDef.FT_CDN_AVATAR_EXCLUSIVE, false));

        addFeature(new Feature(FeatureDef.FT_THEME_MANAGER, false));

        addFeature(new Feature(FeatureDef.FT_THEME_HALLOWEEN, false));
        // Disabled by default but carrying targeting properties. These only matter through
        // enabled(name, context), which checks start, end, payingStatus and minTimeSpent via the
        // FeatureProperty validators once the flag is on. payingStatus is stored as the enum
        // constant's name() string, not as the enum.
        addFeature(new Feature(FeatureDef.FT_XPROMO_S3A_COHORT, false)
            .set(FeatureProperty.start, 1417996800L)
            .set(FeatureProperty.end, 1451520000L)
            .set(FeatureProperty.payingStatus, EventDefinitions.PayingStatus.non_payer.name())
            .set(FeatureProperty.minTimeSpent, 604800L)
        );
        // Same kind of targeting as the cohort entry plus maxVersion, stored as a String; set()
        // can be chained because it returns the same Feature.
        addFeature(new Feature(FeatureDef.FT_XPROMO_S3A_NON_PAYERS, false)
            .set(FeatureProperty.start, 1418601600L)
            .set(FeatureProperty.end, 1451520000L)
            .set(FeatureProperty.payingStatus, EventDefinitions.PayingStatus.non_payer.name())
            .set(FeatureProperty.minTimeSpent, 604800L)
            .set(FeatureProperty.maxVersion, "1.0.21")
        );
        addFeature(new Feature(FeatureDef.FT_XPROMO_S3A_PAYERS, false)
            .set(FeatureProperty.start, 1419811200L)
            .set(FeatureProperty.end, 1451520000L)
                .set(FeatureProperty.payingStatus, EventDefinitions.PayingStatus.payer.name())
            .set(FeatureProperty.minTimeSpent, 604800L)
            .set(FeatureProperty.maxVersion, "1.0.21")
        );
        addFeature(new Feature(FeatureDef.FT_XPROMO_S3A_COHORT_SELECT_DAU, false));

        addFeature(new Feature(FeatureDef.FT_GROWMOBILE, false));

        addFeature(new Feature(FeatureDef.FT_STATS_LOCAL, true));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_TOURNEY_WIN, true));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_WIN, true));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_ANY, true));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_RESULTS_ONLY_ON_TOURNEY_END, true));
        addFeature(new Feature(FeatureDef.FT_STATS_SEND_EMPTY_ON_FB_LOGIN, true));

        addFeature(new Feature(FeatureDef.FT_ANIM_TOURNEY_TREE, true));
        addFeature(new Feature(FeatureDef.FT_GUI_TOURNEY_TREE_FLAG, true));
        addFeature(new Feature(FeatureDef.FT_ANIM_FOUNDATION_SLOW, false));
        // minInstallVersion is 35 here, so available(name, 34) is false and available(name, 35) is
        // true while the flag stays on.
        addFeature(new Feature(FeatureDef.FT_ANIM_CARD_SPEED_DYNAMIC, 35, true));
        addFeature(new Feature(FeatureDef.FT_GUI_PENDING_FRAGMENT_DURING_PAUSED, false));

        addFeature(new Feature(FeatureDef.FT_GUI_WIN_SHARE_ROUND_CORNERS, false));
        addFeature(new Feature(FeatureDef.FT_GUI_WIN_SHARE_HEADER, true));

        addFeature(new Feature(FeatureDef.FT_FEEDBACK_FLOW, true));
        addFeature(new Feature(FeatureDef.FT_AI_INITIAL_ESTIMATION, true));
        addFeature(new Feature(FeatureDef.FT_TEST_SELECTION, false));
        addFeature(new Feature(FeatureDef.FT_COOLDOWN_ON_PROCESS_KILL, false));
        addFeature(new Feature(FeatureDef.FT_COOLDOWN_OFF_IN_FTUE, true));
        addFeature(new Feature(FeatureDef.FT_FTUE_TOURNEY_WIN_BASED, true));
        addFeature(new Feature(FeatureDef.FT_GCM, false));
        addFeature(new Feature(FeatureDef.FT_ID_USE_GOOGLE_ADVERTISING, true));

        addFeature(new Feature(FeatureDef.FT_NOTIFICATION_SEVEN_DAYS, true));
        addFeature(new Feature(FeatureDef.FT_NOTIFICATION_INACTIVE_USER, false));
        addFeature(new Feature(FeatureDef.FT_NOTIFICATION_SALE, false));

        addFeature(new Feature(FeatureDef.FT_INVITE_FRIENDS, false));
        addFeature(new Feature(FeatureDef.FT_INVITE_FRIENDS_REWARD, false));

        addFeature(new Feature(FeatureDef.FT_INVITE_FRIENDS_COOLDOWN_ON_INVITE, true));

        addFeature(new Feature(FeatureDef.FT_SYNC_COUNTRY_ID, true));

        addFeature(new Feature(FeatureDef.FT_NAVIGATION_SHARE_SCREEN, true));
        addFeature(new Feature(FeatureDef.FT_NAVIGATION_INVITE_ON_WIN, false));
        addFeature(new Feature(FeatureDef.FT_NAVIGATION_INVITE_ON_LOSE, false));

        addFeature(new Feature(FeatureDef.FT_ECHO_TOURNEY_WINS, false));

        addFeature(new Feature(FeatureDef.FT_BANNER_ADS_AVAILABLE_DURING_NP_SALE, false));

        addFeature(new Feature(FeatureDef.FT_MH_ANALYTICS, true));
        addFeature(new Feature(FeatureDef.FT_STORE_BUY_INTENTION, false));

        addFeature(new Feature(FeatureDef.FT_FACEBOOK_APP_EVENTS, true));

        addFeature(new Feature(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD, false));
        addFeature(new Feature(FeatureDef.FT_FACEBOOK_DATA_SYNC_DOWNLOAD, false));
        addFeature(new Feature(FeatureDef.FT_SHUFFLE_FROM_FILE, false));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_ADS_AVAILABLE_FOR_PAYERS, false));
        addFeature(new Feature(FeatureDef.FT_FACEBOOK_APP_INVITE_BETA, false));

        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR, false));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_FACEBOOK_LOGIN_MANDATORY, true));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_AUTO_LOGIN, true));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_LOCAL_SLICES, false));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_LOCALE_EN_ONLY, true));
        addFeature(new Feature(FeatureDef.FT_BTN_CLOSE_COOLDOWN, true));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_GENERATED_OPPONENT, true));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_PLAYED_BEFORE, false));
        addFeature(new Feature(FeatureDef.FT_WORLD_TOUR_COMING_SOON, false));

        addFeature(new Feature(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON, false));
        addFeature(new Feature(FeatureDef.FT_ENABLE_DOLPHIN_SALE_PACKAGE, false));
        addFeature(new Feature(FeatureDef.FT_ENABLE_CHURNING_OFFER, true));
        addFeature(new Feature(FeatureDef.FT_ENABLE_NATIVE_FEEDBACK_MODAL, true));

        addFeature(new Feature(FeatureDef.FT_ADS_BETWEEN_ROUNDS, true));
        addFeature(new Feature(FeatureDef.FT_XPROMO_BETWEEN_ROUNDS, true));
        addFeature(new Feature(FeatureDef.FT_XPROMO_ALWAYS, false));

        addFeature(new Feature(FeatureDef.FT_GUI_ROUNDED_AVATAR, true));

        addFeature(new Feature(FeatureDef.FT_FTUE_UNLOCK_HINT, true));
        addFeature(new Feature(FeatureDef.FT_FTUE_UNLOCK_UNDO, true));
        addFeature(new Feature(FeatureDef.FT_FTUE_UNLOCK_MAGIC, true));
        addFeature(new Feature(FeatureDef.FT_FTUE_UNLOCK_MAGNET, false));

        addFeature(new Feature(FeatureDef.FT_PLAY_GAMES, true));

        addFeature(new Feature(FeatureDef.FT_ORIENTATION_IN_GAME, false));

        addFeature(new Feature(FeatureDef.FT_MONITOR_ADS_LOADING_DEBUG, false));

        addFeature(new Feature(FeatureDef.FT_MH_CROSS_PROMO, true));

        // Runs after every default so its puts overwrite them; moving it above the defaults would
        // let the defaults win.
        if (ReleaseConfig.isAmazon()) {
            addFeature_AMAZON();
        };
    }

    /**
     * Replaces the listed entries with fresh disabled Features; any properties the defaults
     * carried for those names are dropped, not merged.
     */
    private static void addFeature_AMAZON() {
        addFeature(new Feature(FeatureDef.FT_ENABLE_DOLPHIN_SALE_PACKAGE, false));
        addFeature(new Feature(FeatureDef.FT_ADS_BETWEEN_ROUNDS, false));
        addFeature(new Feature(FeatureDef.FT_XPROMO_BETWEEN_ROUNDS, false));
        addFeature(new Feature(FeatureDef.FT_XPROMO_ALWAYS, false));
        addFeature(new Feature(FeatureDef.FT_BANNER_ADS_AVAILABLE_DURING_NP_SALE, false));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_ADMOB, false));
        addFeature(new Feature(FeatureDef.FT_INTERSTITIAL_ADMOB, false));
        addFeature(new Feature(FeatureDef.FT_VIDEO_ADMOB, false));
        addFeature(new Feature(FeatureDef.FT_VIDEO_VUNGLE, false));
        addFeature(new Feature(FeatureDef.FT_VIDEO_ADCOLONY, false));
        addFeature(new Feature(FeatureDef.FT_SDK_APPLOVIN_VIDEO, false));
    }

    /**
     * Returns the map's live key view, so it reflects later addFeature or onConfig calls, and
     * removing a key from it removes that feature from the map.
     */
    public static Set<String> getKeys () {
		return sfMap.keySet();
	}

	/**
	 * Puts by name, replacing any existing entry wholesale, properties included.
	 */
	public static void addFeature(Feature feature) {
		sfMap.put(feature.getName(), feature);
	}

	/**
	 * Changes only the on/off flag of an existing entry and keeps its properties. An unknown name
	 * is ignored without logging, so this cannot create features.
	 */
	public static void set(String feature, boolean enable) {
        if (sfMap.containsKey(feature)) {
            Logger.d("set feature " + feature + " " + enable);
            sfMap.get(feature).setEnable(enable);
        }
	}

	/**
	 * Flag only: time frame, paying status and version properties are not checked here. Returns
	 * false for a name not in the map.
	 */
	public static boolean enabled(String feature) {
		boolean enabled = false;
		if (sfMap.containsKey(feature)) {
			enabled = sfMap.get(feature).isEnabled();
		}
		return enabled;
	}

	@SuppressWarnings("unused")
	public static boolean enabled(FeatureDef featureDef) {
		return enabled(featureDef.get());
	}

	/**
	 * Flag plus every property validator through Feature.validate. Returns false if the name is
	 * unknown, the flag is off, any validator rejects, or a validator throws (Feature logs the
	 * exception).
	 */
	public static boolean enabled(String feature, Context context) {
		boolean enabled = false;
		if (sfMap.containsKey(feature)) {
			enabled = sfMap.get(feature).validate(context);
		}
		return enabled;
	}

	@SuppressWarnings("unused")
	public static boolean enabled(FeatureDef featureDef, Context context) {
		return enabled(featureDef.get(), context);
	}

	/**
	 * True only when the entry exists, is on, and installVersion is at least its
	 * minInstallVersion; entries without that property pass on the flag alone.
	 */
	public static boolean available(String feature, int installVersion) {
		boolean enabled = false;
		if (sfMap.containsKey(feature)) {
			enabled = sfMap.get(feature).isAvailable(installVersion);
		}
		return enabled;
	}

	public static boolean available(FeatureDef featureDef, int installVersion) {
		return available(featureDef.get(), installVersion);
	}

	/**
	 * Each non-null Feature replaces the same-named entry outright. A remote entry without
	 * minInstallVersion therefore drops the local limit, e.g. the 16 on the tracking feature,
	 * after which available ignores the install version. The event is posted after all
	 * replacements and carries the list as given, nulls included. An empty list still posts it,
	 * and a null list throws NullPointerException in the loop.
	 */
	public static void onConfig(List<Feature> featureList) {
	    for (Feature feature : featureList) {
            if (feature != null) {
                addFeature(feature);
                Logger.d("replaced " + feature.toString());
            }
        }
        GlobalEventBus.get().post(new ConfigChangeEvent(featureList));
	}

    /**
     * Array form of the same replace-then-post sequence.
     */
    public static void onConfig(Feature[] featureArray) {
        for (Feature feature : featureArray) {
            if (feature != null) {
                addFeature(feature);
                Logger.d("replaced " + feature.toString());
            }
        }
        GlobalEventBus.get().post(new ConfigChangeEvent(featureArray));
    }

    /**
     * Checks the flag first, so the Utils size checks run only when it is on; both the height and
     * the width test against 720 must pass.
     */
    public static boolean isUiTabletLarge(Context context) {
        return Config.enabled(FeatureDef.FT_UI_TABLET) &&
                Utils.hasHeightLargerThan(720, context) &&
                Utils.hasWidthLargerThan(720, context);
    }

    /**
     * Device test from Utils combined with the tablet UI flag; both must hold.
     */
    public static boolean isUiTablet(Context context) {
        return Utils.isTablet(context) && Config.enabled(FeatureDef.FT_UI_TABLET);
    }

    /**
     * Uses the FT_ORIENTATION_CHANGE flag, which defaults to false.
     */
    public static boolean isUiTabletOrientation(Context context) {
        return Utils.isTablet(context) && Config.enabled(FeatureDef.FT_ORIENTATION_CHANGE);
    }

	/**
	 * Same device test paired with the override flag, which defaults to true.
	 */
	public static boolean isUiTabletOrientationOverride(Context context) {
		return Utils.isTablet(context) && Config.enabled(FeatureDef.FT_ORIENTATION_CHANGE_OVERRIDE);
	}

	/**
	 * Returns false whatever the FT_EVO_DRAWER entry says.
	 */
	public static boolean isEvoEnabled() {
		return false;
	}

	/**
	 * Returns null for an unknown name. The returned Feature is the stored object, so calling set
	 * on it changes the shared entry.
	 */
	public static Feature getFeature(String feature) {
		return sfMap.get(feature);
	}

	public static Feature getFeature(FeatureDef featureDef) {
		return getFeature(featureDef.get());
	}
}
