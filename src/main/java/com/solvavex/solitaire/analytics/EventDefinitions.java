/*
 * Defines the fixed vocabulary for analytics events: categories, actions, labels, custom
 * dimensions and tracker names, as nested enums and string constants. Callers turn enum constants
 * into strings with toString(), which MHAnalyticsHelper does with Category.api, so renaming a
 * constant changes the text that is sent. Enum constants keep their lower-case and underscore
 * spelling because that spelling is the event text. Most members are plain values; a few helpers
 * map counts or flags to fixed label strings. Fields in an interface are implicitly public, static
 * and final, and nested enums are implicitly static, so no instance is ever needed.
 */
package com.solvavex.solitaire.analytics;

public interface EventDefinitions {



    // ------------------------------------------------
    // Category
    // ------------------------------------------------

    enum Category {
        // Basics
        game,
        store,
        store_zerom,
        store_upsell,
        store_sale,
        pause_simulation,
        magic,
        magic_wt,
        app_start,
        version,
        // Product flags
        tournament,
        notification,
        facebook,
        tutorial,
        ad,
        orientation,

        share_round_1,
        share_round_2,
        share_round_3,
        share_cooldown,

        parse,
        default_category,
        cooldown,
        update,
        rate,
        email,
        debug,
        swrve_attribute,
        xpromo,
        avatar,

        // Others
        api,
        test,
        leaderboard,
        statistics,
        invite_fb,
        grant_fb,

        // Buy intention
        buy_intention_view,
        buy_intention_click,
        buy_intention,

        inactive_user,
        engagement_np,
        engagement_p,
        engagement_d,

        connectivity,
        shuffles,
        main_menu,
        world_tour,
        button,
        distribution_shuffle,
        cooldown_winners,
        churning,
        video_ad,
        nav,

        //FTUE
        ftue,
        ai_passes,
        player_position,
        eliminated_level_modifier
    }

    enum CategoryCurrency {
        Magic
    }

    enum CategoryAiEstimate {
        ai_estimate,
        ai_estimate_success,
        ai_estimate_fail,
        ai_estimate_start,
    }

    // ------------------------------------------------
    // Actions
    // ------------------------------------------------

    enum Action {
        update,
        click
    }

    /**
     * Format pattern meant for String.format with one argument, which replaces the %s after the
     * shuffle_ prefix.
     */
    String ActionShuffle = "shuffle_%s";

    enum ActionConnectivity {
        none, data, wifi
    }

    enum ActionBuyIntention {
        single,
        count_cooldown,
        count_tourney,
        bought;

        /**
         * Buckets a purchase-intention count into a coarse label by checking thresholds from the
         * top down, so the first true test wins. For example, 21 gives "20+", 20 gives "15+"
         * because the test is strictly greater than 20, 11 gives "10+", 7 gives "5+", and 4, 3 and
         * 2 map to themselves. Any value of 1 or less, including 0 and negatives, falls through to
         * "1".
         */
        public static String getNumValue(final int count) {
            final String label;
            if (count > 20) {
                label = "20+";
            } else if (count > 15) {
                label = "15+";
            } else if (count > 10) {
                label = "10+";
            } else if (count >= 5) {
                label = "5+";
            } else if (count == 4) {
                label = "4";
            } else if (count == 3) {
                label = "3";
            } else if (count == 2) {
                label = "2";
            } else {
                label = "1";
            }
            return label;
        }
    }

    enum ActionGame {
        start,
        start_orientation,
        // Exit types:
        forfeit,
        abandon,
        draw,
        end_game,
        first_tourney_game,
        ftue
    }

    enum ActionAvatar {
        reset,
        download, download_time
    }

    enum ActionXPromo {
        display, click, close, install, cohort_select,
    }

    enum ActionAd {
        tap, close, view, request
    }

    enum ActionTutorial {
        ftue, help
    }

    enum ActionFacebook {
        login, disconnect
    }

    enum ActionNotification {
        click, display
    }

    enum ActionBuy {
        buy,
        bought,
        buy_fail,
        buy_cancel
    }

    enum ActionStore {
        open, close, buy
    }

    enum ActionButton {
        magic, plus, mega_sale, hint, undo, new_game, magnet, buy, claim, store, world_tour, world_tour_cs
    }

    enum ActionInvite {
        send
    }

    enum ActionTournament {
        start, end
    }

    enum ActionFtue {
        step_0,
        step_1,
        step_2,
        step_3,
        step_4,
        step_5,
        step_6,
        step_7,
        step_8,
        step_9,
        step_10
    }

    // ------------------------------------------------
    // Labels
    // ------------------------------------------------

    enum LabelUpdate {
        sessions,
        views_day_wifi,
        views_total_wifi,
        views_day_non_wifi,
        views_total_non_wifi,
    }

    enum LabelGame {
        win, lose
    }

    String MAGIC_USED = "magic_used";

    String LABEL_LOSE = "lose";
    String LABEL_WIN = "win";
    String LABEL_LOSE_WT = "wt_lose";
    String LABEL_WIN_WT = "wt_win";
    String LABEL_WIN_4K = "win_4k";
    String LABEL_WIN_4K_WT = "wt_win_4k";
    /**
     * Prefix, so text is appended after it rather than used alone.
     */
    String LABEL_AI = "ai_";
    /**
     * Suffix with a leading underscore, so it is appended to an existing label.
     */
    String LABEL_STORE_MODIFIER_MEGA = "_megasale";
    String LABEL_USER_NONPAYER = "user_nonpayer";
    String LABEL_USER_PAYER = "user_payer";
    String ACTION_OUT = "out";
    String ACTION_IN = "in";
    String ACTION_LOSE_AI_NF = "lose_ai_not_finished";
    String ACTION_LOSE_AI_FINISHED = "lose_ai_finished";

    String ROUND_1 = "round_1";
    String ROUND_2 = "round_2";
    String ROUND_3 = "round_3";

    enum LabelTournament {
        with_magic, free, win, lose,
    }

    enum LabelStore {
        zeromagic, normal, upsell, sale, ai_stuck, user_endgame, ai_pause_simulation,
    }

    enum ActionShare {
        click, post, fail, cancel
    }

    enum LabelShare {
        fb, tw, sms, email
    }

    enum ActionFeedback {
        display, close, like
    }

    enum LabelXPromo {
        round_1,
        round_2,
        round_3,
        cooldown
    }

    enum LabelTutorialFinish {
        finish_on_page_1, finish_on_page_2, finish_on_page_3, finish_on_page_4, finish_on_page_5
    }

    enum LabelTutorial {
        page_1, page_2, page_3, page_4, page_5
    }

    enum LabelFeedback {
        store, sent, fail, cancel, yes, no
    }

    enum LabelFacebook {
        first_time
    }

    enum LabelNotification {
        seven_days,
        claim_daily,
        tourney_ready,
        leaderboard_reset,
        leaderboard_reset_1_day,
        leaderboard_reset_1_hours,
        leaderboard_reset_3_hours,
        saleEnd,
        saleStart,
        saleMegaPending,
        inactive_user
    }

    enum LabelMagicIn {
        register, free_cooldown, free_round_1, free_round_2, free_round_3, purchase, reward_invite, reward_leaderboard, reward_push
    }

    enum LabelMagicOut {
        round_1, round_2, round_3, start_tourney_won, start_tourney_lost
    }

    enum LabelFriends {
        open, close, select, cancel, fail, success, address_book, facebook;

        /**
         * Buckets a ratio into a coarse label by testing strict thresholds from the top. 51 gives
         * "50+", 50 gives "30+", 31 gives "30+", 11 gives "10+". Anything of 10 or less, including
         * 0 and negatives, gives "1+".
         */
        public static String getNumValue(final int ratio) {
            final String label;
            if (ratio > 50) {
                label = "50+";
            } else if (ratio > 30) {
                label = "30+";
            } else if (ratio > 10) {
                label = "10+";
            } else {
                label = "1+";
            }
            return label;
        }
    }

    enum LabelNagging {
        close, download,
    }

    enum ActionChurning {
        view,
        purchase,
    }

    // Custom Dimensions

    enum CustomDimensions {
        LTV,
        facebook,
        payingStatus,
        userValidation,
        userLevel,
        deviceOrientation, tourneyWins
    }

    enum FacebookStatus {
        logged_in, disconnected;

        /**
         * Maps a connection flag to a dimension value: true gives logged_in and false gives
         * disconnected.
         */
        public static FacebookStatus get(final boolean fbConnected) {
            return fbConnected ? FacebookStatus.logged_in : FacebookStatus.disconnected;
        }
    }

    enum PayingStatus {
        non_payer, payer, dolphin
    }

    enum UserValidation {
        cheater,
    }

    enum ButtonColor {
        orange,
        default_color
    }

    enum LabelSync {
        games
    }

    enum ActionSync {
        sync,
        fail
    }

    enum LabelOrientation {
        portrait,
        landscape
    }

    enum LabelAvatar {
        use_count,
        package_250,
        package_500
    }

    enum ActionOrientation {
        change
    }

    enum LabelDebug {
        opponents_db,
    }

    enum ActionDebug {
        /**
         * The leading and trailing underscores are part of the constant names, so their toString()
         * text includes them.
         */
        upgrade, _to_, _from_
    }

    // Trackers

    enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    enum LabelLeaderboard {
        cooldown,
        settings
    }

}
