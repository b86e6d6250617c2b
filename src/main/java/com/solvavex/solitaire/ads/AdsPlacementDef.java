/*
 * Enumerates ad unit kinds and the points in the app where an ad may be placed.
 */
package com.solvavex.solitaire.ads;

public class AdsPlacementDef {
    public enum AdUnitType {
        MOBILE_BANNER,
        MOBILE_INTERSTITIAL;
    }

    public enum AdUnitPlacement {
        IN_GAME_ROUND_1,
        IN_GAME_ROUND_2,
        IN_GAME_ROUND_3,

        IN_COOLDOWN_LOST,
        IN_COOLDOWN_WIN,
        MAIN_MENU,
        TOURNEY_WIN,
        TOURNEY_LOSE,

        AFTER_SHOP_CLOSED,
        AFTER_MAGIC_FREE,
        AFTER_TOURNEY_WIN,
        MORE_GAMES_BUTTON,

        BEFORE_NAGGING;

        /**
         * Every placement other than the two cooldown ones counts as in-game, including MAIN_MENU
         * and the AFTER_ ones.
         */
        public boolean inGame() {
            return !inCooldown();
        }

        public boolean inCooldown() {
            return equals(IN_COOLDOWN_LOST) || equals(IN_COOLDOWN_WIN);
        }

        /**
         * Maps a round result to its cooldown placement: true gives IN_COOLDOWN_WIN, false gives
         * IN_COOLDOWN_LOST.
         */
        public static AdUnitPlacement getCooldown(boolean isWon) {
            return isWon ? IN_COOLDOWN_WIN : IN_COOLDOWN_LOST;
        }
    }
}
