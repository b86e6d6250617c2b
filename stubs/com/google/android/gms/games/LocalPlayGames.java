/* The Play Games stand-in's local store (not an SDK class): the signed-in local player and what PlayGamesHelper reads
   back, the player's best score on a leaderboard and the achievements unlocked or stepped, kept in the app's
   SharedPreferences, behind Games.Leaderboards and Games.Achievements. The game's achievements, as the service
   knows them, come from stubs/playgames/achievements.csv (achievementId, totalSteps: empty for one that unlocks at
   once); an incremental one unlocks when its steps reach its total. Tests read getScore and isUnlocked. */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class LocalPlayGames {

    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private static final String PREFS = "com.google.android.gms.games.standin";
    private static final String KEY_PLAYER = "player_id";
    private static final String ACHIEVEMENTS = "stubs/playgames/achievements.csv";
    private static final String SCORE = "score:";
    private static final String UNLOCKED = "unlocked:";
    private static final String STEPS = "steps:";

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- player

    /** The local player who signed in on this install, or null before any sign-in. */
    public static synchronized String getPlayerId(Context context) {
        return prefs(context).getString(KEY_PLAYER, null);
    }

    /** The user chose to sign in: keeps (or makes) the install's local player and answers its id. */
    public static synchronized String signIn(Context context) {
        String playerId = getPlayerId(context);
        if (playerId == null) {
            playerId = "local-player-" + UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_PLAYER, playerId).commit();
        }
        return playerId;
    }

    // ---- leaderboards

    /** The player's best score on the leaderboard, or null when none was submitted. */
    public static synchronized Long getScore(Context context, String leaderboardId) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(SCORE + leaderboardId) ? Long.valueOf(prefs.getLong(SCORE + leaderboardId, 0)) : null;
    }

    static synchronized void submitScore(Context context, String leaderboardId, long score) {
        Long best = getScore(context, leaderboardId);
        // A higher score always counts as better here; a real Play Games leaderboard can be set so
        // that lower scores rank higher, and then it keeps the lowest.
        if (best == null || score > best.longValue()) {
            prefs(context).edit().putLong(SCORE + leaderboardId, score).commit();
        }
    }

    // ---- achievements

    public static synchronized boolean isUnlocked(Context context, String achievementId) {
        return prefs(context).getBoolean(UNLOCKED + achievementId, false);
    }

    static synchronized void unlock(Context context, String achievementId) {
        prefs(context).edit().putBoolean(UNLOCKED + achievementId, true).commit();
    }

    static synchronized void increment(Context context, String achievementId, int numSteps) {
        if (numSteps <= 0) {
            throw new IllegalArgumentException("Number of steps must be greater than 0");
        }
        SharedPreferences prefs = prefs(context);
        int steps = prefs.getInt(STEPS + achievementId, 0) + numSteps;
        prefs.edit().putInt(STEPS + achievementId, steps).commit();
        for (String[] achievement : gameAchievements()) {
            if (achievement[0].equals(achievementId) && achievement.length > 1 && steps >= Integer.parseInt(achievement[1])) {
                unlock(context, achievementId);
            }
        }
    }

    /** Every achievement the game defines, each with the player's state and steps. */
    static synchronized List<Achievement> loadAchievements(Context context) {
        SharedPreferences prefs = prefs(context);
        List<Achievement> achievements = new ArrayList<Achievement>();
        for (String[] achievement : gameAchievements()) {
            String id = achievement[0];
            boolean unlocked = prefs.getBoolean(UNLOCKED + id, false);
            // Every achievement not unlocked is reported as revealed; the real service can also
            // report an achievement as Achievement.STATE_HIDDEN, which this store never gives.
            achievements.add(new LocalAchievement(id, unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED,
                    prefs.getInt(STEPS + id, 0)));
        }
        return achievements;
    }

    /** The lines of the achievements file after its header: the id, then the total steps of an incremental one. */
    private static List<String[]> gameAchievements() {
        List<String[]> achievements = new ArrayList<String[]>();
        try {
            List<String> lines = Files.readAllLines(Paths.get(ACHIEVEMENTS), StandardCharsets.UTF_8);
            for (String line : lines.subList(1, lines.size())) {
                achievements.add(line.split(","));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return achievements;
    }

    private static Context connectedContext(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return apiClient.getContext();
    }

    // ---- Games.Leaderboards / Games.Achievements

    static final class LocalLeaderboards implements Leaderboards {

        /**
         * Here span and leaderboardCollection are ignored and the status is always STATUS_OK: the
         * answer is the stored best score whatever the time span or collection, while the real
         * service picks the score for that span and collection and can report failure statuses.
         */
        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient,
                String leaderboardId, int span, int leaderboardCollection) {
            Context context = connectedContext(apiClient);
            final Long raw = getScore(context, leaderboardId);
            final LeaderboardScore score = raw == null ? null : new LeaderboardScore() {
                @Override
                public long getRawScore() {
                    return raw.longValue();
                }
            };
            return new LocalPendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
                @Override
                public LeaderboardScore getScore() {
                    return score;
                }

                @Override
                public Status getStatus() {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }
            });
        }

        @Override
        public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            LocalPlayGames.submitScore(connectedContext(apiClient), leaderboardId, score);
        }
    }

    static final class LocalAchievements implements Achievements {

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
            final AchievementBuffer buffer = new AchievementBuffer(loadAchievements(connectedContext(apiClient)));
            return new LocalPendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                @Override
                public AchievementBuffer getAchievements() {
                    return buffer;
                }

                @Override
                public Status getStatus() {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }
            });
        }

        @Override
        public void unlock(GoogleApiClient apiClient, String id) {
            LocalPlayGames.unlock(connectedContext(apiClient), id);
        }

        @Override
        public void increment(GoogleApiClient apiClient, String id, int numSteps) {
            LocalPlayGames.increment(connectedContext(apiClient), id, numSteps);
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            Context context = connectedContext(apiClient);
            return new Intent(ACTION_VIEW_ACHIEVEMENTS).putExtra("com.google.android.gms.games.GAME_PACKAGE_NAME",
                    context.getPackageName());
        }
    }

    static final class LocalAchievement implements Achievement {

        private final String id;
        private final int state;
        private final int currentSteps;

        LocalAchievement(String id, int state, int currentSteps) {
            this.id = id;
            this.state = state;
            this.currentSteps = currentSteps;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getState() {
            return state;
        }


        @Override
        public int getCurrentSteps() {
            return currentSteps;
        }
    }

    /** A result already known, handed to its callback from the main looper. */
    static final class LocalPendingResult<R extends Result> implements PendingResult<R> {

        private final R result;
        private boolean consumed;

        LocalPendingResult(R result) {
            this.result = result;
        }

        @Override
        public synchronized void setResultCallback(final ResultCallback<? super R> callback) {
            if (consumed) {
                throw new IllegalStateException("Result has already been consumed.");
            }
            consumed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
