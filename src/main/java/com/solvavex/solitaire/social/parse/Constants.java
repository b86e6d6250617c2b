/*
 * Declares string constants only, grouped by prefix: B_ class names, K_ field and response keys,
 * J_ statistic names, V_ status values and a TAG_ cache tag. As interface fields they are
 * implicitly public, static and final, so implementing classes or static imports can use them
 * without qualification.
 */
package com.solvavex.solitaire.social.parse;

public interface Constants {
    // Classes
    String B_GAME = "Games";

    // Keys
    String K_GAME_USER = "user";
    String K_GAME_STATUS = "game_status";
    String K_GAME_SCORE = "user_score";
    String K_GAME_SCORE_OPPONENT = "opponent_score";
    String K_GAME_MAGIC_USED = "magic_used";
    String K_GAME_ROUND = "round";
    String K_CLOUD_GAME_RESULTS = "game_results";
    String K_GAME_USER_ID = "user_id";
    String K_GAME_USER_REGISTERED = "registered_user";
    String K_USER_RUN_COUNT = "run_count";
    String K_USER_FACEBOOK_ID = "facebook_id";
    String K_USER_PLATFORM_ID = "platform_id";
    String K_USER_DISPLAY_NAME = "display_name";
    String K_USER_MAGIC = "user_magic";
    String K_USER_LEVEL = "user_level";
    String K_USER_GAMES_PLAYED_RELATION = "games_played";
    String K_USER_APP_VERSION = "app_version";

    // Statistics
    String J_gamesWon = "gamesWon";
    String J_gamesWon4K = "gamesWon4K";
    String J_gamesPlayed = "gamesPlayed";

    String J_tourneysPlayed = "tourneysPlayed";
    String J_tourneysPlayedThisWeek = "tourneysPlayedThisWeek";
    String J_tourneysPlayedLastWeek = "tourneysPlayedLastWeek";
    String J_tourneysPlayedThisMonth = "tourneysPlayedThisMonth";
    String J_tourneysPlayedLastMonth = "tourneysPlayedLastMonth";

    String J_tourneysWon = "tourneysWon";
    String J_tourneysWonThisWeek = "tourneysWonThisWeek";
    String J_tourneysWonLastWeek = "tourneysWonLastWeek";
    String J_tourneysWonThisMonth = "tourneysWonThisMonth";
    String J_tourneysWonLastMonth = "tourneysWonLastMonth";
    //game result
    String V_GAME_STATUS_WON = "won";
    /**
     * Each status is a distinct lowercase string; V_GAME_STATUS_WON_4K is separate from
     * V_GAME_STATUS_WON, so an equality check against won alone does not match it.
     */
    String V_GAME_STATUS_LOST = "lost";
    String V_GAME_STATUS_WON_4K = "won_4k";
    String V_GAME_STATUS_FORFEIT = "forfeit";
    String V_GAME_STATUS_ABBANDON = "abbandon";

    // Cache
    String TAG_CACHED_GAME = "GamesCached";
    String B_USER = "Users";
    String K_OBJ_REG_ID = "obj_id_reg";
    String K_OBJ_USER_ID = "obj_id_user";
    String K_STATS_LOCAL_TITLE = "title";
    String K_STATS_LOCAL_VALUE = "value";

    /**
     * The leaderboard and config keys from here on use camel case (rankType, availableAfter,
     * availableBefore, minVersion), unlike the snake_case game and user keys above, so each must
     * be copied exactly as written.
     */
    String K_LEADER_SPLIT = "split";

    String K_LEADER_RANK_TYPE = "rankType";

    String K_LEADER_WINS = "tourney_wins";
    String K_LEADER_POSITION = "position";

    String K_LEADER_PLAYERS = "players";

    String K_LEADER_RANK = "rank";
    String K_RESULT = "result";
    String K_CONFIG_FEATURE = "feature";
    String K_CONFIG_AFTER = "availableAfter";
    String K_CONFIG_BEFORE = "availableBefore";
    String K_CONFIG_ENABLED = "enabled";
    String K_MIN_VERSION = "minVersion";
    String K_MAX_VERSION = "maxVersion";
    /**
     * objectId here differs from the snake_case obj_id_reg and obj_id_user keys declared earlier.
     */
    String K_RESPONSE_OBJ_ID = "objectId";
    String K_RESPONSE_INSTALLATION_OBJ = "installationObj";

}
