/*
 * Catalogue of configurable groups, each constant owning a list of Dimension entries with built-in
 * defaults. The varargs constructor adopts the given entries and stamps each with the constant's
 * name as its id. The int constructor instead records a string resource id and adds one empty
 * string entry per locale key. Dimension.putByDimensionId finds a group through valueOf on its
 * name, and getDimension maps a loose Dimension back to the registered instance by id and key. The
 * same key appears in several groups, so lookups need both parts.
 */
package com.solvavex.build.custom.dimension;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.navigation.NavDef;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public enum DimensionId {
    /**
     * Built through the varargs constructor with no arguments, so its list is empty and resId
     * stays 0.
     */
    none,
    /**
     * Both entries get the id "ai_level" from the constructor, so getDimension must be asked with
     * that id and the matching key.
     */
    ai_level(
            new IntegerDimension(DimensionDef.IntegerKey.startingLevelAlteration, 0),
            new IntegerDimension(DimensionDef.IntegerKey.useDefaultValue, 0)),
    stats_segment(
            new StringDimension(DimensionDef.StringKey.statsSegment,"default")),
    sync_segment(
            new StringDimension(DimensionDef.StringKey.syncSegment,"default")),
    selection_test(
            new IntegerDimension(DimensionDef.IntegerKey.selectionTestAlgorithm,0),
            new IntegerDimension(DimensionDef.IntegerKey.selectionIntervalSeconds,180)),
    dolphin_conversion(
            new IntegerDimension(DimensionDef.IntegerKey.minPackValueDolphinCents,850)),
    animation_tourney(
            new IntegerDimension(DimensionDef.IntegerKey.animDurationMsPlayerWinTranslate,600),
            new IntegerDimension(DimensionDef.IntegerKey.animDurationMsPlayerWinScale,300)),
    /**
     * These six story groups share the objectUrl, action, objectType and objectId keys. Only the
     * id set by the constructor tells their entries apart, and the defaults are plain strings.
     */
    resultTourneyWinOGStory(new StringDimension(DimensionDef.StringKey.objectUrl,"mobile_win_tournament/1"),
            new StringDimension(DimensionDef.StringKey.action,"win"),
            new StringDimension(DimensionDef.StringKey.objectType,"game_type"),
            new StringDimension(DimensionDef.StringKey.objectId,"761235710635263")),
    resultTourneyLoseOGStory(new StringDimension(DimensionDef.StringKey.objectUrl,"mobile_tournament_lose/1"),
            new StringDimension(DimensionDef.StringKey.action,"lose"),
            new StringDimension(DimensionDef.StringKey.objectType,"game_type"),
            new StringDimension(DimensionDef.StringKey.objectId,"792837217440795")),

    inviteFriendsOGStory(new StringDimension(DimensionDef.StringKey.objectUrl,"mobile_invite_action/1"),
            new StringDimension(DimensionDef.StringKey.action,"invite"),
            new StringDimension(DimensionDef.StringKey.objectType,"friends"),
            new StringDimension(DimensionDef.StringKey.objectId,"1374544089512854")),

    inviteRewardOGStory(new StringDimension(DimensionDef.StringKey.objectUrl,"mobile_invite_claim/1"),
            new StringDimension(DimensionDef.StringKey.action,"invite"),
            new StringDimension(DimensionDef.StringKey.objectType,"friends"),
            new StringDimension(DimensionDef.StringKey.objectId,"594715390674007")),

    leaderboardResetOGStory(new StringDimension(DimensionDef.StringKey.objectUrl,"mobile_weekly_lb_reset_lose/1"),
            new StringDimension(DimensionDef.StringKey.action,"is"),
            new StringDimension(DimensionDef.StringKey.objectType,"top_player"),
            new StringDimension(DimensionDef.StringKey.objectId,"752136368169640")),
    leaderboardWinOGStory(new StringDimension(DimensionDef.StringKey.objectUrl,"mobile_weekly_lb_reset_win/1"),
            new StringDimension(DimensionDef.StringKey.action,"become"),
            new StringDimension(DimensionDef.StringKey.objectType,"leader"),
            new StringDimension(DimensionDef.StringKey.objectId,"596925640437123")),

    /**
     * cooldownOffInFtue defaults to FeatureIntegerValue.TRUE.ordinal(), which is 2, so this
     * default follows that enum's order.
     */
    ftueTourney(
            new IntegerDimension(DimensionDef.IntegerKey.minTourneysWon, 2, 0, 10),
            new IntegerDimension(DimensionDef.IntegerKey.cooldownOffInFtue, DimensionDef.FeatureIntegerValue.TRUE.ordinal())
                    ),
    /**
     * Each entry's default is one comma-joined string of event names, and each entry gets its own
     * EventValidator. setValidator returns the Dimension itself, which lets the call sit inside
     * the argument list.
     */
    navigationFlow(
            new StringArrayDimension(DimensionDef.StringKey.tourneyWTEndFlowWin, NavDef.Event.tourney_win_wt + ",")
                    .setValidator(new EventValidator()),
            new StringArrayDimension(DimensionDef.StringKey.tourneyEndFlowWinFirstGame, NavDef.Event.share.name())
                    .setValidator(new EventValidator()),
            new StringArrayDimension(DimensionDef.StringKey.tourneyEndFlowWin, NavDef.Event.share + "," + NavDef.Event.tourney_win + "," + NavDef.Event.tourney_win_ad
                    +","+NavDef.Event.leaderboard_update + "," + NavDef.Event.invite_disconnect+"," + NavDef.Event.invite_facebook_friends
                    +","+ NavDef.Event.feedback_flow_like)
                    .setValidator(new EventValidator()),
            new StringArrayDimension(DimensionDef.StringKey.tourneyEndFlowLoseFirstGame, NavDef.Event.share.name())
                    .setValidator(new EventValidator()),
            new StringArrayDimension(DimensionDef.StringKey.tourneyEndFlowLose, NavDef.Event.share + "," + NavDef.Event.tourney_lose_ad + "," + NavDef.Event.leaderboard
                    +"," + NavDef.Event.invite_disconnect+"," + NavDef.Event.invite_facebook_friends)
                    .setValidator(new EventValidator()),
            new StringArrayDimension(DimensionDef.StringKey.gameEndFlow, DimensionDef.IntegerKey.round_1_ad + "," + DimensionDef.IntegerKey.round_2_ad + "," + NavDef.Event.nagging_counter)
                    .setValidator(new EventValidator()),
            new StringArrayDimension(DimensionDef.StringKey.tourneyStartFlow, NavDef.Event.nagging + "," + NavDef.Event.store_sale + "," + NavDef.Event.free_magic_daily+","+NavDef.Event.free_magic_invite+","+NavDef.Event.cooldown + "," + NavDef.Event.tourney_start)
                    .setValidator(new EventValidator()),
            new StringArrayDimension(DimensionDef.StringKey.tourneyLoopFlow, NavDef.Event.nagging + "," + NavDef.Event.store_sale + "," + NavDef.Event.free_magic_daily+","+NavDef.Event.free_magic_invite+","+NavDef.Event.cooldown + "," + NavDef.Event.tourney_start)
                    .setValidator(new EventValidator())
                    ),
    /**
     * minTourneysWon also appears in ftueTourney and nonPayerEngagement, with defaults of 2, 10
     * and 15 across the three groups. They are separate instances, and getDimension picks one by
     * the group id.
     */
    engagementInactiveUser(
            new IntegerDimension(DimensionDef.IntegerKey.minDaysInactive, 5, 1, 60),
            new IntegerDimension(DimensionDef.IntegerKey.minTourneysWon, 10, 0, 500)
    ),
    nonPayerEngagement(
            new IntegerDimension(DimensionDef.IntegerKey.minTourneysWon, 15, 0, 500),
            new IntegerDimension(DimensionDef.IntegerKey.batch, 0, 0, 100)
    ),
    /**
     * Text groups pass an int resource id, so they take the locale constructor: resId is stored
     * and five empty string entries are added instead of explicit dimensions.
     */
    text_leaderboard_reset_notification(R.string.leaderboard_notification_reset_generic_simple),
    text_invite_friends_title(R.string.invite_friends_title),
    ui_min_dp_tablet(
            new IntegerDimension(DimensionDef.IntegerKey.minDp, 533, 533, 960)
    ),
    shuffle_ids(
            new StringDimension(DimensionDef.StringKey.filename, "")
    ),
    /**
     * TimeUnit.HOURS.toSeconds(24) is 86400 as a long, cast to int for the constructor.
     */
    buy_intention(
            new IntegerDimension(DimensionDef.IntegerKey.counter, 1),
            new IntegerDimension(DimensionDef.IntegerKey.cooldownSeconds, (int) TimeUnit.HOURS.toSeconds(24))
    ),
    /**
     * The last argument follows the size of PayingStatus: with three values it becomes 2, so
     * adding a value there changes this number without editing this line.
     */
    cooldown_winners(
            new IntegerDimension(DimensionDef.IntegerKey.payingStatus, 0, 0, EventDefinitions.PayingStatus.values().length - 1),
            new IntegerDimension(DimensionDef.IntegerKey.video_ad_lose, 0),
            new IntegerDimension(DimensionDef.IntegerKey.video_ad_win, 0),
            new IntegerDimension(DimensionDef.IntegerKey.start_tourney_on_video_completion, 0)
    ),
    text_ldb_weekly_reward(R.string.ldb_weekly_reward),
    text_ldb_faq_question(R.string.faq_question_ldb),
    text_ldb_faq_answer(R.string.faq_answer_ldb),
    /**
     * The four FAQ slots all use R.string.empty as resId yet remain separate groups, each with its
     * own five locale entries.
     */
    text_faq_question_slot_1(R.string.empty),
    text_faq_question_slot_2(R.string.empty),
    text_faq_answer_slot_1(R.string.empty),
    text_faq_answer_slot_2(R.string.empty),
    ai_forfeit_min_seconds(
            new IntegerDimension(DimensionDef.IntegerKey.seconds, 0),
            new IntegerDimension(DimensionDef.IntegerKey.randomSeconds, 0)
    ),
    /**
     * cooldownSeconds defaults to 20 here but to 86400 in buy_intention; the same key resolves to
     * different instances depending on the id.
     */
    game_hint(
            new IntegerDimension(DimensionDef.IntegerKey.minScoreDifference, 5),
            new IntegerDimension(DimensionDef.IntegerKey.cooldownSeconds, 20)
    ),
    facebook_app_invite(
            new StringDimension(DimensionDef.StringKey.app_link_url, ""),
            new StringDimension(DimensionDef.StringKey.data, ""),
            new IntegerDimension(DimensionDef.IntegerKey.webview_enabled, 2),
            new IntegerDimension(DimensionDef.IntegerKey.facebook_connected, 0)
    ),
    churning_offers(
            new IntegerDimension(DimensionDef.IntegerKey.days_since_last_purchase, 15),
            new IntegerDimension(DimensionDef.IntegerKey.max_magic_inventory, 10),
            new IntegerDimension(DimensionDef.IntegerKey.cooldown_days, 3)
    ),
    tourney_shuffle_distribution_4k(
            new IntegerDimension(DimensionDef.IntegerKey.round_1, 26, 0, 100),
            new IntegerDimension(DimensionDef.IntegerKey.round_2, 14, 0, 100),
            new IntegerDimension(DimensionDef.IntegerKey.round_3, 0, 0, 100)
    ),
    world_tour(
            new IntegerDimension(DimensionDef.IntegerKey.minStarsPerCountry, 20),
            new IntegerDimension(DimensionDef.IntegerKey.resolutionDownScalePercent, 100,0,100)
    ),
    rollout_world_tour(
            new IntegerDimension(DimensionDef.IntegerKey.selection_value, 0, 0, 100)
    ),
    wtOpponents(
            new IntegerDimension(DimensionDef.IntegerKey.minCountryOpps, 120)
    ),
    rollout_stages(
            new IntegerDimension(DimensionDef.IntegerKey.world_tour_stage, 0, 0, 100)
    ),
    churningOfferGfx(
            new IntegerDimension(DimensionDef.IntegerKey.getBtnArrow, DimensionDef.FeatureIntegerValue.TRUE.ordinal())
    ),
    churningOfferText(R.string.store_magic_upsell_buy),
    /**
     * The three fill-rate groups reuse the same keys in different orders, and getDimension matches
     * by key, so list order does not affect lookup. The defaults in each group add up to 100:
     * 70+0+30 here, then 0+50+0+50 and 30+0+40+30 below.
     */
    bannerFillRate(
            new IntegerDimension(DimensionDef.IntegerKey.adMobRate, 70,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.adFanRate, 0,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.appLovinRate, 30,0,1000)
    ),
    interFillRate(
            new IntegerDimension(DimensionDef.IntegerKey.adFanRate, 0,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.adMobRate, 50,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.chartboostRate, 0,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.appLovinRate, 50,0,1000)
    ),
    videoFillRate(
            new IntegerDimension(DimensionDef.IntegerKey.adMobRate, 30,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.adColonyRate, 0,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.appLovinRate, 40,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.vungleRate, 30,0,1000)
    ),
    adsBetweenRounds(
            new IntegerDimension(DimensionDef.IntegerKey.interRateR1, 0,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.interRateR2, 0,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.videoRateR1, 0,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.videoRateR2, 0,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.xpromoRateR1, 0,0,1000),
            new IntegerDimension(DimensionDef.IntegerKey.xpromoRateR2, 0,0,1000)
    ),
    /**
     * This constant shares its name with an IntegerKey constant, but they belong to different
     * enums; valueOf on this enum resolves the group.
     */
    initialOpponentLevelModifier(
            new IntegerDimension(DimensionDef.IntegerKey.firstAiLevel, 0,0,20),
            new IntegerDimension(DimensionDef.IntegerKey.secondAiLevel, 8,0,20),
            new IntegerDimension(DimensionDef.IntegerKey.thirdAiLevel, 12,0,20)
    ),
    roundLevelModifier(
            new IntegerDimension(DimensionDef.IntegerKey.aiLevelProgressionPerRound, 1,0,10)
    ),
    passingRules(
            new IntegerDimension(DimensionDef.IntegerKey.delayCheckOrder, 100, 0, 1000),
            new IntegerDimension(DimensionDef.IntegerKey.swapAnimationDuration, 200, 100, 1600)
    ),
    aiLevelSwapConditions(
            new IntegerDimension(DimensionDef.IntegerKey.thresholdOpponentMoves, 5, 0, 50)
    );


    /**
     * Each constant has its own list, filled by whichever constructor ran; nothing in this enum
     * reassigns it afterwards.
     */
    private List<Dimension> dimensionList = new ArrayList<Dimension>();

    /**
     * Holds the string resource id for text groups. The varargs constructor never sets it, so
     * other groups keep 0, and because it is public and not final, outside code can overwrite it.
     */
    public int resId;

    private DimensionId(int textId) {
        this.resId = textId;
        // text dimensions get one string dimension per supported locale
        for (DimensionDef.StringKey localeKey : DimensionDef.LocaleKeys) {
            // name() is already set when this body runs, because Enum's own constructor stores it
            // first, so all five entries get this constant's name as their id.
            Dimension d = new StringDimension(localeKey, "");
            d.setId(name());
            dimensionList.add(d);
        }
    }

    /**
     * A null array or null elements are skipped rather than stored, so the list holds only real
     * entries.
     */
    private DimensionId(Dimension... dimensions) {
        if (dimensions != null) {
            for (Dimension d : dimensions) {
                if (d != null) {
                    // Overwrites any id the Dimension was constructed with, so the group name
                    // always wins.
                    d.setId(name());
                    dimensionList.add(d);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so a caller that adds or removes entries changes the
     * group for every later lookup.
     */
    public List<Dimension> getDimensions() {
        return dimensionList;
    }

    /**
     * Scans all groups in order: first the group whose name equals dim's id, then the first entry
     * in it with an equal key. For example, a Dimension with id "game_hint" and key
     * cooldownSeconds returns the entry defaulting to 20, not buy_intention's. Returns null when
     * no group or key matches, and a dim with a null id throws NullPointerException at the
     * comparison.
     */
    public static Dimension getDimension(Dimension dim) {
        for (DimensionId dimensionId : DimensionId.values()) {
            if (dim.getId().equals(dimensionId.name())) {
                for (Dimension dimension : dimensionId.getDimensions()) {
                    if (dimension.getKey().equals(dim.getKey())) {
                        return dimension;
                    }
                }
            }
        }
        return null;
    }

    public int getResId() {
        return resId;
    }
}
