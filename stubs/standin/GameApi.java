/* The game API's answers for the stand-in server (https://api.gamestudio.example/mobs/v1/<action>), in the shape
   the app's readers parse. What the app posts is kept per player (the fbID parameter, or the session of a player
   without Facebook) and reads are computed from it: statistics and the weekly leaderboard (tourney wins) from the
   posted MobileStats results, MobileSync from the user's synced data, MobileWT from the posted world-tour stars.
   FacebookLogin's invitation_accepted lists the friends the player invited through the Facebook stand-in (its app
   requests) since its last login: the stand-in's friends accept an invitation at once. */
package standin;

import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.StandInServer.Request;

final class GameApi {

    static final String PATH = "/mobs/v1/";

    /** The world-tour archives stubs/cdn holds for each screen width. */
    private static final int WORLD_TOUR_ARCHIVES = 1;
    private static final int LEADERBOARD_TOP = 3;
    private static final long WEEK = 7 * 24 * 3600;
    private static final String[] STATS = {"tourneys_played", "tourneys_won", "games_played", "games_won", "games_won_4k"};

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, JsonObject> syncUsers = new HashMap<>();
    private final Map<String, JsonObject> syncDevices = new HashMap<>();
    private final Map<String, Map<Integer, Integer>> worldTourStars = new HashMap<>();
    private final Map<String, Integer> worldTourLevels = new HashMap<>();
    private final Set<GraphRequest> acceptedInvites = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The answer to an action, or null for an action the stand-in does not know. */
    synchronized String answer(String action, Request request) {
        switch (action) {
            case "FacebookLogin":
                return "{\"data\":{\"user_id\":\"" + userId(request.param("facebook_id")) + "\",\"invitation_accepted\":"
                        + acceptInvites(request.param("facebook_id")) + "}}";
            case "TournamentResult":
            case "MobileFeedback":
                return "{\"status\":200}";
            case "MobileStats":
                return request.method.equals("POST") ? postStats(request) : stats(request);
            case "MobileLeaderboard":
                return leaderboard(request);
            case "MobileSync":
                return sync(request);
            case "MobileWT":
                return worldTour(request);
            default:
                return null;
        }
    }

    synchronized void clear() {
        players.clear();
        syncUsers.clear();
        syncDevices.clear();
        worldTourStars.clear();
        worldTourLevels.clear();
        acceptedInvites.clear();
    }

    // The friends invited by the app requests this player sent that were not accepted before.
    private JsonArray acceptInvites(String facebookId) {
        JsonArray friends = new JsonArray();
        for (GraphRequest sent : GraphRequest.getExecutedRequests()) {
            String data = sent.getParameters().getString("data");
            if (sent.getHttpMethod() == HttpMethod.POST && sent.getGraphPath().endsWith("apprequests") && data != null
                    && String.valueOf(facebookId).equals(JsonParser.parseString(data).getAsJsonObject().get("sender").getAsString())
                    && acceptedInvites.add(sent)) {
                for (String friend : sent.getParameters().getString("to", "").split(",")) {
                    friends.add(friend);
                }
            }
        }
        return friends;
    }

    // A numeric server user id of its own for a Facebook id.
    private static String userId(String facebookId) {
        return String.valueOf(Math.floorMod((long) String.valueOf(facebookId).hashCode(), 1_000_000_000L) + 1);
    }

    private static String playerKey(Request request) {
        String facebookId = request.param("fbID");
        return facebookId != null && !facebookId.equals("0") ? facebookId : "session:" + request.param("client_session");
    }

    private String postStats(Request request) {
        JsonObject data = JsonParser.parseString(request.param("data")).getAsJsonObject();
        String key = playerKey(request);
        Player player = players.computeIfAbsent(key, k -> new Player());
        player.facebookId = request.param("fbID");
        player.uuid = request.param("client_session");
        if (data.has("display_name")) {
            player.displayName = data.get("display_name").getAsString();
        }
        // a player who signs in to Facebook brings the results of the session played without it
        Player anonymous = data.has("session_id") ? players.get("session:" + data.get("session_id").getAsString()) : null;
        if (anonymous != null && anonymous != player) {
            player.results.addAll(anonymous.results);
            players.values().remove(anonymous);
        }
        long now = now();
        if (data.has("game_results")) {
            // the results count in the week and month of the time they were posted with
            long played = data.has("timestamp") ? data.get("timestamp").getAsLong() : now;
            player.results.add(new Results(played, data.getAsJsonObject("game_results")));
        }
        return "{\"status\":200,\"data\":{\"timestamp\":" + now + "}}";
    }

    private String stats(Request request) {
        long now = now();
        long week = weekStart(now);
        ZonedDateTime month = date(now).withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS);
        long month0 = month.toEpochSecond();
        long month1 = month.minusMonths(1).toEpochSecond();
        JsonObject stats = new JsonObject();
        for (String name : STATS) {
            stats.addProperty(name, 0);
        }
        for (String name : new String[]{"tourneys_played", "tourneys_won"}) {
            for (String period : new String[]{"_week_0", "_week_1", "_month_0", "_month_1"}) {
                stats.addProperty(name + period, 0);
            }
        }
        Player player = players.get(playerKey(request));
        for (Results results : player == null ? new ArrayList<Results>() : player.results) {
            int[] counts = results.counts();
            for (int i = 0; i < STATS.length; i++) {
                add(stats, STATS[i], counts[i]);
            }
            String inWeek = results.time >= week ? "_week_0" : results.time >= week - WEEK ? "_week_1" : null;
            String inMonth = results.time >= month0 ? "_month_0" : results.time >= month1 ? "_month_1" : null;
            for (String period : new String[]{inWeek, inMonth}) {
                if (period != null) {
                    add(stats, "tourneys_played" + period, counts[0]);
                    add(stats, "tourneys_won" + period, counts[1]);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("stats", stats);
        return answer(200, data);
    }

    private String leaderboard(Request request) {
        long now = now();
        long week = weekStart(now);
        String key = playerKey(request);
        Player me = players.get(key);
        if (me == null) {
            me = new Player();
            me.facebookId = request.param("fbID");
            me.uuid = request.param("client_session");
        }
        List<Player> ranking = ranking(week, week + WEEK, me);
        int mine = ranking.indexOf(me);
        int above = intParam(request, "extra_above");
        int below = intParam(request, "extra_below");
        JsonArray list = new JsonArray();
        for (int i = 0; i < ranking.size(); i++) {
            String rankType = i == mine ? "current"
                    : i < LEADERBOARD_TOP ? "top"
                    : i < mine && i >= mine - above ? "above"
                    : i > mine && i <= mine + below ? "below" : null;
            if (rankType != null) {
                JsonObject entry = rank(ranking.get(i), i + 1, week, week + WEEK);
                entry.addProperty("rankType", rankType);
                entry.addProperty("fbID", ranking.get(i).facebookId);
                entry.addProperty("uuid", ranking.get(i).uuid);
                entry.addProperty("displayName", ranking.get(i).displayName);
                list.add(entry);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", now);
        data.add("players", list);
        data.addProperty("remainingTime", week + WEEK - now);
        data.addProperty("cached", false);
        data.addProperty("status", 200);
        data.addProperty("magicReward", 0);
        data.addProperty("week_number", date(now).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        if ("true".equals(request.param("old_rank"))) {
            List<Player> lastWeek = ranking(week - WEEK, week, null);
            if (lastWeek.contains(me)) {
                data.add("old_rank", rank(me, lastWeek.indexOf(me) + 1, week - WEEK, week));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer.toString();
    }

    // The players with results in [from, to), most tourney wins first, and the asking player (last when absent).
    private List<Player> ranking(long from, long to, Player asking) {
        List<Player> ranking = new ArrayList<>();
        for (Player player : players.values()) {
            if (player == asking || player.tourneyWins(from, to) >= 0) {
                ranking.add(player);
            }
        }
        if (asking != null && !ranking.contains(asking)) {
            ranking.add(asking);
        }
        ranking.sort((a, b) -> Math.max(b.tourneyWins(from, to), 0) - Math.max(a.tourneyWins(from, to), 0));
        return ranking;
    }

    private static JsonObject rank(Player player, int rank, long from, long to) {
        JsonObject entry = new JsonObject();
        entry.addProperty("rank", String.valueOf(rank));
        entry.addProperty("score", String.valueOf(Math.max(player.tourneyWins(from, to), 0)));
        return entry;
    }

    // The user's data is absolute on its first sync (the app sends all it has when the server has nothing) and
    // the counters are added up after that (the app sends what changed since its last sync).
    private String sync(Request request) {
        String facebookId = request.param("fbID");
        JsonObject user = syncUsers.get(facebookId);
        JsonObject data = new JsonObject();
        if ("true".equals(request.param("queryOnly"))) {
            data.addProperty("has_data", user != null);
            return answer(200, data);
        }
        JsonObject posted = JsonParser.parseString(request.param("data")).getAsJsonObject();
        String deviceKey = facebookId + "/" + (posted.has("device_id") ? posted.get("device_id").getAsString() : "");
        JsonObject device = syncDevices.get(deviceKey);
        boolean first = user == null;
        if (first) {
            user = new JsonObject();
            syncUsers.put(facebookId, user);
        }
        if (device == null) {
            device = new JsonObject();
            syncDevices.put(deviceKey, device);
        }
        user.addProperty("games_played", (first ? 0 : number(user, "games_played")) + number(posted, "games_played"));
        user.addProperty("tourney_wins", (first ? 0 : number(user, "tourney_wins")) + number(posted, "tourney_wins"));
        user.addProperty("paying_status", Math.max(number(user, "paying_status"), number(posted, "paying_status")));
        user.addProperty("first_install_version", first ? number(posted, "first_install_version")
                : Math.min(number(user, "first_install_version"), number(posted, "first_install_version")));
        user.addProperty("ai_level", number(posted, "ai_level"));
        device.addProperty("magic_free", (first ? 0 : number(device, "magic_free")) + number(posted, "magic_free"));
        device.addProperty("magic_purchased", (first ? 0 : number(device, "magic_purchased")) + number(posted, "magic_purchased"));
        device.addProperty("time_since_install", Math.max(number(device, "time_since_install"), number(posted, "time_since_install")));
        data.add("device", device);
        data.add("global", user);
        data.addProperty("magic_down_enabled", false);
        return answer(200, data);
    }

    private String worldTour(Request request) {
        String key = playerKey(request);
        Map<Integer, Integer> stars = worldTourStars.computeIfAbsent(key, k -> new TreeMap<>());
        String posted = request.param("data");
        if (posted != null) {
            for (Map.Entry<String, JsonElement> city : JsonParser.parseString(posted).getAsJsonObject().entrySet()) {
                stars.merge(Integer.valueOf(city.getKey()), city.getValue().getAsInt(), Math::max);
            }
        }
        String postedLevel = request.param("progress");
        int level = Math.max(worldTourLevels.getOrDefault(key, 1), postedLevel == null ? 1 : Integer.parseInt(postedLevel));
        worldTourLevels.put(key, level);
        JsonObject data = new JsonObject();
        data.addProperty("max_archives", WORLD_TOUR_ARCHIVES);
        data.addProperty("user_level", level);
        JsonObject progress = null;
        for (Map.Entry<Integer, Integer> city : stars.entrySet()) {
            progress = progress == null ? new JsonObject() : progress;
            progress.addProperty(String.valueOf(city.getKey()), city.getValue());
        }
        data.add("progress", progress);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer.toString();
    }

    private static String answer(int status, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.add("data", data);
        return answer.toString();
    }

    private static void add(JsonObject object, String name, int value) {
        object.addProperty(name, object.get(name).getAsInt() + value);
    }

    private static int number(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : 0;
    }

    private static int intParam(Request request, String name) {
        String value = request.param(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static ZonedDateTime date(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneOffset.UTC);
    }

    // The leaderboard week starts on Monday, 00:00 UTC.
    private static long weekStart(long seconds) {
        return date(seconds).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).truncatedTo(ChronoUnit.DAYS).toEpochSecond();
    }

    private static final class Player {
        String facebookId;
        String uuid;
        String displayName;
        final List<Results> results = new ArrayList<>();

        // The tourneys won (round 3 won) by results posted in [from, to); -1 when none was posted then.
        int tourneyWins(long from, long to) {
            int wins = -1;
            for (Results posted : results) {
                if (posted.time >= from && posted.time < to) {
                    wins = Math.max(wins, 0) + posted.counts()[1];
                }
            }
            return wins;
        }
    }

    /** One posted game_results: {round_1..3: {ABBANDON, FORFEIT, LOST, WON, WON4K}} (zero counts left out). */
    private static final class Results {
        final long time;
        final JsonObject rounds;

        Results(long time, JsonObject rounds) {
            this.time = time;
            this.rounds = rounds;
        }

        // tourneys played (each starts with a round-1 game), tourneys won (round 3 won), games played, won, won with 4 kings
        int[] counts() {
            int[] counts = new int[5];
            for (int round = 1; round <= 3; round++) {
                JsonObject games = rounds.getAsJsonObject("round_" + round);
                if (games == null) {
                    continue;
                }
                int won = number(games, "WON") + number(games, "WON4K");
                int played = won + number(games, "ABBANDON") + number(games, "FORFEIT") + number(games, "LOST");
                counts[0] += round == 1 ? played : 0;
                counts[1] += round == 3 ? won : 0;
                counts[2] += played;
                counts[3] += won;
                counts[4] += number(games, "WON4K");
            }
            return counts;
        }
    }
}
