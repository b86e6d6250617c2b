/*
 * Counts won games, 4-king wins and tournament wins in the "Achievements" preferences file and
 * matches them with Google Play Games achievements. onGameFinished and onTourneyFinished bump the
 * counters, then checkAchievements loads the achievement list asynchronously and the overload with
 * a result compares counts with server state to unlock or increment. For the incremental
 * tournament achievements the server's step count can raise the local counter when it is ahead.
 * incrementLeaderboardScore is separate: it reads the player's score and submits it plus one.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

/**
 * This class handles information about achievements for Play Games. It checks when achievements are unlocked and unlocks them. Achievement
 * ids come from string resources.
 */
public class PlayGamesHelper extends SharedPreferencesHelper {

    /**
     * Returned by getFile as the preferences file this helper reads and writes.
     */
    public static final String FILE_NAME = "Achievements";

    public static final String KEY_GAMES_WON = "games_won";
    public static final String KEY_TOURNEYS_WON = "tourneys_won";
    public static final String KEY_GAMES_WON_4K = "games_won_4k";

    public PlayGamesHelper(Context c) {
        super(c);
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    @Override
    public String getFile() {
        return FILE_NAME;
    }

    private int getGamesWon() {
        return getSharedPrefs().getInt(KEY_GAMES_WON, 0);
    }

    private void setGamesWon(int games) {
        // commit() writes synchronously, so the new count is saved before checkAchievements reads
        // it back.
        getSharedPrefs().edit().putInt(KEY_GAMES_WON, games).commit();
    }

    private void incGamesWon() {
        // A read-then-write of the stored value; the same pattern is used by the other two
        // counters.
        setGamesWon(getGamesWon() + 1);
    }

    private int getTourneysWon() {
        return getSharedPrefs().getInt(KEY_TOURNEYS_WON, 0);
    }

    private void setTourneysWon(int tourneys) {
        getSharedPrefs().edit().putInt(KEY_TOURNEYS_WON, tourneys).commit();
    }

    private void incTourneysWon() {
        setTourneysWon(getTourneysWon() + 1);
    }

    private int getGamesWon4K() {
        return getSharedPrefs().getInt(KEY_GAMES_WON_4K, 0);
    }

    private void setGamesWon4K(int tourneys) {
        getSharedPrefs().edit().putInt(KEY_GAMES_WON_4K, tourneys).commit();
    }

    private void incGamesWon4K() {
        setGamesWon4K(getGamesWon4K() + 1);
    }

    /**
     * Method called when non tourney game is finished. Checks states and update achievements.
     *
     * @param gameStatus
     * @param round
     * @param apiClient
     */
    public void onGameFinished(GameResultEvent.GameStatus gameStatus, int round, GoogleApiClient apiClient) {
        // A WON4K result raises both counters, because isWon also accepts WON4K.
        if (isWon(gameStatus)) {
            incGamesWon();
        }
        if (isWon4K(gameStatus)) {
            incGamesWon4K();
        }

        // false selects the game achievements, which run even when the game was lost.
        checkAchievements(apiClient, false);
    }

    /**
     * Method called when tourney is finished. Checks states and update achievements.
     *
     * @param isWon
     * @param apiClient
     */
    public void onTourneyFinished(boolean isWon, final GoogleApiClient apiClient) {
        // A lost tournament neither changes counters nor checks achievements.
        if (isWon) {
            incTourneysWon();
            checkAchievements(apiClient, true);
        }
    }

    /**
     * @param gameStatus
     * @return true if the game was won.
     */
    public boolean isWon(GameResultEvent.GameStatus gameStatus) {
        return gameStatus == GameResultEvent.GameStatus.WON || isWon4K(gameStatus);
    }

    /**
     * @param gameStatus
     * @return true if the game was won with 4 kings.
     */
    public boolean isWon4K(GameResultEvent.GameStatus gameStatus) {
        return gameStatus == GameResultEvent.GameStatus.WON4K;
    }

    /**
     * Increments the current player's all-time public score on the given leaderboard by one.
     *
     * @param apiClient
     * @param leaderboardId
     */
    public static void incrementLeaderboardScore(final GoogleApiClient apiClient, final String leaderboardId) {
        // Loads the all-time public score and submits it plus one; with no score yet, currentScore
        // stays 0 and 1 is submitted.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient, leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME,
                LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                if (loadPlayerScoreResult != null
                        && loadPlayerScoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                    long currentScore = 0;
                    if (loadPlayerScoreResult.getScore() != null) {
                        currentScore = loadPlayerScoreResult.getScore().getRawScore();
                    }
                    // The client is checked again because it may have disconnected while the load
                    // was pending.
                    if (apiClient.isConnected()) {
                        Games.Leaderboards.submitScore(apiClient, leaderboardId, currentScore + 1);
                    }
                }
            }
        });
    }

    /**
     * Checks current achievements. isTourneyWon selects whether tournament or game achievements are checked.
     *
     * @param apiClient
     * @param isTourneyWon
     */
    public void checkAchievements(final GoogleApiClient apiClient, final boolean isTourneyWon) {
        // false means no forced reload, so cached achievement data may be returned.
        PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements.load(apiClient,
                false);

        final GoogleApiClient client = apiClient;

        pendingResult
                .setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

                    @Override
                    public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                        // Exceptions from the comparison are logged instead of escaping the
                        // callback.
                        try {
                            checkAchievements(client, loadAchievementsResult, isTourneyWon);
                        } catch (Exception e) {
                            AnalyticsHelper.logCrashlyticsException(e);
                        }
                    }
                });
    }

    public void checkAchievements(final GoogleApiClient apiClient, final Achievements.LoadAchievementsResult result,
                                  final boolean isTourneyWon) {
        int gamesWon = getGamesWon();
        int tourneysWon = getTourneysWon();

        if (!isTourneyWon) {
            // First game won
            Achievement firstGameWon = getAchievementById(result.getAchievements(), getContext().getString(
                    R.string.play_achievement_first_game_won));
            // getAchievementById returns null for an id not in the buffer, and isUnlocked treats
            // null as locked, so an unlock is still sent.
            if (gamesWon > 0 && !isUnlocked(firstGameWon)) {
                Games.Achievements.unlock(apiClient, getContext().getString(R.string.play_achievement_first_game_won));
            }

            // First game won with 4 kings
            int gamesWon4K = getGamesWon4K();
            Achievement firstGameWon4K = getAchievementById(result.getAchievements(), getContext().getString(
                    R.string.play_achievement_first_game_won_4kings));
            if (gamesWon4K > 0 && !isUnlocked(firstGameWon4K)) {
                Games.Achievements.unlock(apiClient, getContext().getString(
                        R.string.play_achievement_first_game_won_4kings));
            }
        } else {
            // First tournament won
            Achievement firstTournamenstWon = getAchievementById(result.getAchievements(), getContext().getString(
                    R.string.play_achievement_first_tournament_won));
            if (tourneysWon > 0 && !isUnlocked(firstTournamenstWon)) {
                Games.Achievements.unlock(apiClient, getContext().getString(
                        R.string.play_achievement_first_tournament_won));
            }

            // 5 tournaments won (increment)
            Achievement fiveTournamenstWon = getAchievementById(result.getAchievements(), getContext().getString(
                    R.string.play_achievement_5_tournaments_won));
            // Reconciles local wins with the server's steps: steps 3 and local 1 raise local to 4
            // and send 1 step; steps 2 and local 4 send 2 steps.
            if (fiveTournamenstWon != null) {
                if (!isUnlocked(fiveTournamenstWon)) {
                    int fiveTourneysStepsOnLine = fiveTournamenstWon.getCurrentSteps();
                    if (fiveTourneysStepsOnLine > tourneysWon) {
                        tourneysWon = fiveTourneysStepsOnLine + 1;
                        setTourneysWon(tourneysWon);
                    }

                    int stepsToSend = tourneysWon - fiveTourneysStepsOnLine;
                    if (stepsToSend > 0) {
                        Games.Achievements.increment(apiClient, getContext().getString(
                                R.string.play_achievement_5_tournaments_won), stepsToSend);
                    }
                }
            }

            // 50 tournaments won (increment)
            Achievement fiftyTournamenstWon = getAchievementById(result.getAchievements(), getContext().getString(
                    R.string.play_achievement_50_tournaments_won));
            // Checked only once the five-win achievement is unlocked; isUnlocked returns false for
            // null, so fiftyTournamenstWon is non-null when its steps are read.
            if (!isUnlocked(fiftyTournamenstWon) && isUnlocked(fiveTournamenstWon)) {
                int fiftyTourneysStepsOnLine = fiftyTournamenstWon.getCurrentSteps();
                // One step of this achievement is five wins: steps 2 and local 7 raise local to
                // 11, then 11/5 - 2 sends 0; local 17 would send 3 - 2 = 1.
                if (fiftyTourneysStepsOnLine * 5 > tourneysWon) {
                    tourneysWon = fiftyTourneysStepsOnLine * 5 + 1;
                    setTourneysWon(tourneysWon);
                }

                // Integer division drops leftover wins below a full step of five.
                int stepsToSend = (int) (tourneysWon / 5) - fiftyTourneysStepsOnLine;
                if (stepsToSend > 0) {
                    Games.Achievements.increment(apiClient, getContext().getString(
                            R.string.play_achievement_50_tournaments_won), stepsToSend);
                }
            }
        }
    }

    /**
     * Returns true if the achievement is unlocked.
     *
     * @param achievement
     * @return
     */
    public boolean isUnlocked(Achievement achievement) {
        // A null achievement counts as not unlocked.
        return achievement != null && achievement.getState() == Achievement.STATE_UNLOCKED;
    }

    /**
     * Search for achievement with the given id in the achivement buffer.
     *
     * @param achievementBuffer
     * @param achievementId
     * @return
     */
    public Achievement getAchievementById(AchievementBuffer achievementBuffer, String achievementId) {
        // Linear scan returning the first achievement whose id matches, or null when none does.
        for (int i = 0; i < achievementBuffer.getCount(); i++) {
            if (achievementBuffer.get(i).getAchievementId().equals(achievementId)) {
                return achievementBuffer.get(i);
            }
        }

        return null;
    }
}
