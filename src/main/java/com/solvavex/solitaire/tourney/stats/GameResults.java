/*
 * Tallies tourney game outcomes for rounds 1 to 3, one count per GameStatus in each round, and
 * derives totals and won flags from those counts. Games enter through addGame, either from a
 * GameResultEvent or from a status plus a round number; a round outside 1..3 is rejected with
 * false and nothing is recorded. A round with no games is left out of both the JSON form and the
 * Results snapshot. Within a round, a status with a zero count is also left out. The tourney
 * counts as won when round 3 holds at least one WON or WON4K game.
 */
package com.solvavex.solitaire.tourney.stats;

import com.solvavex.solitaire.game.events.GameResultEvent;

import org.json.JSONObject;

import static com.solvavex.solitaire.game.events.GameResultEvent.GameStatus.ABBANDON;
import static com.solvavex.solitaire.game.events.GameResultEvent.GameStatus.FORFEIT;
import static com.solvavex.solitaire.game.events.GameResultEvent.GameStatus.LOST;
import static com.solvavex.solitaire.game.events.GameResultEvent.GameStatus.WON;
import static com.solvavex.solitaire.game.events.GameResultEvent.GameStatus.WON4K;

public class GameResults {

    /**
     * Snapshot of one round's counts for the five imported statuses, where null means zero games
     * with that status.
     */
    public class Round {

        public Integer ABBANDON;
        public Integer FORFEIT;
        public Integer LOST;
        public Integer WON;
        public Integer WON4K;
    }

    /**
     * Builds a snapshot from a GameResults by calling getRound on each round that has at least one
     * game; a round that is null or empty stays null here.
     */
    public static class Results {

        Round round_1;
        Round round_2;
        Round round_3;

        public Results(GameResults results) {
            if (results.round_1 != null && results.round_1.getCount() > 0) {
                round_1 = results.round_1.getRound();
            }
            if (results.round_2 != null && results.round_2.getCount() > 0) {
                round_2 = results.round_2.getRound();
            }
            if (results.round_3 != null && results.round_3.getCount() > 0) {
                round_3 = results.round_3.getRound();
            }
        }
    }

    public class RoundResults {

        /**
         * Sized by the number of GameStatus values so every ordinal has a slot; toJson and
         * getCount cover every slot, while getRound and GameResults.getPlayed read only the five
         * imported statuses.
         */
        public int[] statusCount = new int[GameResultEvent.GameStatus.values().length];

        public Round getRound() {
            Round r = new Round();
            // Each status is read by ordinal and turned to null when zero, so counts ABBANDON 0
            // and WON 2 give r.ABBANDON null and r.WON 2.
            int value = statusCount[ABBANDON.ordinal()];
            r.ABBANDON = value > 0 ? Integer.valueOf(value) : null;
            value = statusCount[FORFEIT.ordinal()];
            r.FORFEIT = value > 0 ? Integer.valueOf(value) : null;
            value = statusCount[LOST.ordinal()];
            r.LOST = value > 0 ? Integer.valueOf(value) : null;
            value = statusCount[WON.ordinal()];
            r.WON = value > 0 ? Integer.valueOf(value) : null;
            value = statusCount[WON4K.ordinal()];
            r.WON4K = value > 0 ? Integer.valueOf(value) : null;

            return r;
        }

        public JSONObject toJson() throws Exception {
            JSONObject json = new JSONObject();
            // Keys are the enum names and only nonzero counts are written, e.g. one loss and three
            // wins give {"LOST":1,"WON":3}.
            for (int i = 0; i <= statusCount.length - 1; i++) {
                if (statusCount[i] > 0)
                    json.put(GameResultEvent.GameStatus.values()[i].name(), statusCount[i]);
            }
            return json;
        }

        public void addGame(GameResultEvent.GameStatus status) {
            // statusCount is public and may have been set to null from outside, so it is
            // reallocated before the increment.
            if (statusCount == null) {
                statusCount = new int[GameResultEvent.GameStatus.values().length];
            }
            statusCount[status.ordinal()]++;
        }

        /**
         * Sums every slot, so a round with one LOST and two WON gives 3; a null array counts as 0.
         */
        public int getCount() {
            if (statusCount == null) {
                return 0;
            }
            int count = 0;
            for (int i : statusCount) {
                count += i;
            }
            return count;
        }
    }

    public RoundResults round_1;
    public RoundResults round_2;
    public RoundResults round_3;

    /**
     * All three rounds start non-null, so toJson can call getCount directly; the private helpers
     * still guard against a round being reassigned to null.
     */
    public GameResults() {
        round_1 = new RoundResults();
        round_2 = new RoundResults();
        round_3 = new RoundResults();
    }

    /**
     * Only rounds with games are written, e.g. a session that reached round 1 only gives
     * {"round_1":{...}}.
     */
    public JSONObject toJson() throws Exception {
        JSONObject array = new JSONObject();
        if (round_1.getCount() > 0)
            array.put("round_1", round_1.toJson());
        if (round_2.getCount() > 0)
            array.put("round_2", round_2.toJson());
        if (round_3.getCount() > 0)
            array.put("round_3", round_3.toJson());

        return array;
    }
    
    public boolean hasWonRound1() {
        return hasWonRound(round_1);
    }

    public boolean hasWonRound2() {
        return hasWonRound(round_2);
    }

    public boolean hasWonRound3() {
        return hasWonRound(round_3);
    }

    /**
     * Counts WON plus WON4K games in round 3.
     */
    public int wonRound3() {
        return getWonRound(round_3);
    }

    public int wonTotal() {
        return getWon(round_1) + getWon(round_2) + getWon(round_3);
    }

    public int won4kTotal() {
        return getWon4K(round_1) + getWon4K(round_2) + getWon4K(round_3);
    }

    public int getPlayedTotal() {
        return getPlayed(round_1) + getPlayed(round_2) + getPlayed(round_3);
    }

    /**
     * Counted as the number of round-1 games.
     */
    public int getTourneysPlayed() {
        return getPlayed(round_1);
    }

    /* tourney won when won third round */
    public boolean hasWonTourney() {
        return hasWonRound3();
    }

    /**
     * Guards the ordinal lookups below, since an array shorter than the status count would throw
     * an index error.
     */
    private boolean hasData(RoundResults round) {
        return round != null && round.statusCount != null && round.statusCount.length >= GameResultEvent.GameStatus.values().length;
    }

    public boolean hasWonAnyRound() {
        return hasWonRound1() || hasWonRound2() || hasWonRound3();
    }

    private int getPlayed(RoundResults round) {
        if (!hasData(round)) {
            return 0;
        }
        // Unlike getCount, this sums only the five imported statuses.
        return round.statusCount[ABBANDON.ordinal()] +
                round.statusCount[FORFEIT.ordinal()] +
                round.statusCount[LOST.ordinal()] +
                round.statusCount[WON.ordinal()] +
                round.statusCount[WON4K.ordinal()];
    }

    private int getWon(RoundResults round) {
        if (!hasData(round)) {
            return 0;
        }
        return round.statusCount[WON.ordinal()];
    }

    private int getWon4K(RoundResults round) {
        if (!hasData(round)) {
            return 0;
        }
        return round.statusCount[WON4K.ordinal()];
    }

    private boolean hasWonRound(RoundResults round) {
        return getWon(round) > 0 || getWon4K(round) > 0;
    }

    private int getWonRound(RoundResults round) {
        if (!hasData(round)) {
            return 0;
        }
        return getWon(round) + getWon4K(round);
    }

    public boolean addGame(GameResultEvent ev) {
        return addGame(ev.getGameStatus(), ev.getRound());
    }

    /**
     * Returns false and records nothing when round is not 1, 2 or 3.
     */
    public boolean addGame(GameResultEvent.GameStatus status, int round) {
        RoundResults results = getRoundResults(round);
        if (results == null) {
            return false;
        }
        results.addGame(status);
        return true;
    }

    private RoundResults getRoundResults(int round) {
        RoundResults result = null;
        // Any other round number leaves result null.
        switch (round) {
            case 1:
                result = round_1;
                break;
            case 2:
                result = round_2;
                break;
            case 3:
                result = round_3;
                break;
        }
        return result;
    }

    /**
     * Null-safe sum of every round's getCount.
     */
    public int count() {
        int round_1_count = round_1 != null ? round_1.getCount() : 0;
        int round_2_count = round_2 != null ? round_2.getCount() : 0;
        int round_3_count = round_3 != null ? round_3.getCount() : 0;
        return round_1_count + round_2_count + round_3_count;
    }

}
