package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.models.Player;

import java.util.List;

/**
 * holds references to all Players participating in a Game
 */
public class PlayerCollection {

    Player player;

    List<AiPlayer> opponent;

    /**
     * @param currentPlayer current logged in player
     * @param opponents List of current opponents
     * */
    public PlayerCollection(Player currentPlayer, List<Player> opponents) {

    }

    /**
     * Type of collection: KNOCKOUT or PVP
     * */
    public class CollectionType {

        /**
         * Type names for CollectionType; PVP is the default.
         */
        public static final String KNOCKOUT = "knockout";

        public static final String PVP = "pvp";

        String type = PVP;

        int numPlayers = 0;

        /**
         * @param count number of players
         * @param type base type of MatchType to define this collection
         * */
        public CollectionType(int count, String type) {

        }
    }
}
