/*
 * Key vocabularies for dimensions: StringKey and IntegerKey name the entries inside DimensionId
 * groups, LocaleKeys picks the string keys that hold translated text, and FeatureIntegerValue
 * gives integer codes through ordinal().
 */
package com.solvavex.build.custom.dimension;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface DimensionDef {

    /**
     * Only the five text_ keys carry a language code; every other constant goes through the
     * no-argument constructor, so its getValue returns null.
     */
    public enum StringKey {
        text_en("en"),
        text_fr("fr"),
        text_de("de"),
        text_es("es"),
        text_it("it"),
        statsSegment,
        syncSegment,
        objectUrl,
        action,
        objectType,
        objectId,
        tourneyEndFlowWin,
        tourneyEndFlowWinFirstGame,
        tourneyWTEndFlowWin,
        tourneyEndFlowLose,
        tourneyEndFlowLoseFirstGame,
        gameEndFlow,
        filename,
        app_link_url,
        data,
        tourneyStartFlow,
        tourneyLoopFlow,
        rootFlow;

        String value;

        private StringKey(String keyValue) {
            this.value = keyValue;
        }

        private StringKey() {
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * DimensionId's text constructor makes one entry per member. A HashSet of enum constants has
     * no defined iteration order, so the order of those entries in a group's list is not fixed.
     */
    public static final Set<StringKey> LocaleKeys = new HashSet<>(Arrays.asList(StringKey.text_en, StringKey.text_de, StringKey.text_es, StringKey.text_fr, StringKey.text_it));

    /**
     * Used through ordinal(), so IGNORE, FALSE and TRUE stand for 0, 1 and 2. DimensionId stores
     * TRUE.ordinal() = 2 as a default, so reordering these constants changes stored values.
     */
    public enum FeatureIntegerValue {
        IGNORE,
        FALSE,
        TRUE
    }

    /**
     * Constant names also serve as text: DimensionId's gameEndFlow default embeds round_1_ad and
     * round_2_ad, so renaming them changes that string.
     */
    public enum IntegerKey {
        startingLevelAlteration,
        useDefaultValue,
        selectionTestAlgorithm,
        selectionIntervalSeconds,
        minPackValueDolphinCents,
        animDurationMsPlayerWinTranslate,
        animDurationMsPlayerWinScale,
        minTourneysWon,
        cooldownOffInFtue,
        minDaysInactive,
        batch,
        minDp,
        cooldownSeconds,
        counter,
        payingStatus,
        seconds,
        minScoreDifference,
        webview_enabled,
        facebook_connected,
        randomSeconds,
        round_1,
        round_2,
        round_3,
        video_ad_win,
        video_ad_lose,
        start_tourney_on_video_completion,
        minStarsPerCountry,
        resolutionDownScalePercent,
        minCountryOpps,
        selection_value,
        world_tour_stage,
        days_since_last_purchase,
        max_magic_inventory,
        cooldown_days,
        getBtnArrow,
        churning_view,
        churning_purchase,
        fbRate,
        iAdRate,
        fbRateInter,
        chartboostRate,
        appLovinRate,
        adMobRate,
        adColonyRate,
        vungleRate,
        adFanRate,
        round_1_ad,
        round_2_ad,
        interRateR1,
        interRateR2,
        videoRateR1,
        videoRateR2,
        xpromoRateR1,
        xpromoRateR2,
        initialOpponentLevelModifier,
        firstAiLevel,
        secondAiLevel,
        thirdAiLevel,
        roundLevelModifier,
        aiLevelProgressionPerRound,
        delayCheckOrder,
        swapAnimationDuration,
        thresholdOpponentMoves;

    }

    public enum DimensionClass {
        none,
        feature;

    }
}
