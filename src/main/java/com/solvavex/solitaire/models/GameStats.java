/*
 * Holds one report's client, session and identity fields plus a game's results as public fields
 * with no behaviour, so callers set them directly.
 */
package com.solvavex.solitaire.models;

import com.solvavex.solitaire.tourney.stats.GameResults;

public class GameStats {
            public String app_version;
            public String segment;
            public String display_name;
            /**
             * Boxed Long, so timezone can stay null when not set.
             */
            public Long timezone;
            public String payingStatus;
            public String timestamp;
            public String platform_id;
            public String facebook_id;
            public String udid;
            public String session_id;
            public String push_token;
            public GameResults.Results game_results;
        }
