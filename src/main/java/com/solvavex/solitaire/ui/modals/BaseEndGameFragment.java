/*
 * Base for end-of-game screens. It loads the game result event from the navigation manager,
 * decides between win, win with bonus and loss, broadcasts and uploads the result, and updates the
 * player's AI level. onActivityCreated loads the event before the inherited action queue starts,
 * then calls the setupUi hook. onPlayerWin does the result handling and depends on that event and
 * the player result already being set. The win flag and countdown time are saved in the instance
 * bundle and replayed through setParams.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

public class BaseEndGameFragment extends BaseActionFragment {

    protected static final float DRAW_WIN_RATE = 0.7f;
    protected static final int DRAW_SPIN_TIME = 5000;
    protected static final int DRAW_SPINNER_TURNS = 7;
    /**
     * Default countdown length in milliseconds, used for milis until a saved value replaces it.
     */
    protected static final int COUNTDOWN_TIME = 3000;

    private GameResultEvent gameResultEvent;

    private GameResult opponentResult;

    private GameResult playerResult;

    private long gameDurationMs;
    private long milis = COUNTDOWN_TIME;

    private CountDownTimer countDownTimer;

    private boolean playerWin;
    private boolean playerDraw;
    private Boolean tourneyWin;
    /**
     * Stays null unless a current tourney exists when the activity is created.
     */
    private Integer currentRound;


    @Override
    protected void setParams(Bundle bundle) {
        super.setParams(bundle);
        // Replaying is_win goes through onPlayerWin, so restoring the flag also reruns the whole
        // result handling, not only the field.
        if (bundle.containsKey("is_win")) {
            this.onPlayerWin(bundle.getBoolean("is_win"));
        }
        if (bundle.containsKey("milis")) {
            this.milis = bundle.getLong("milis", COUNTDOWN_TIME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in setParams.
        if (outState != null) {
            outState.putBoolean("is_win", isPlayerWin());
            outState.putLong("milis", milis);
        }
    }

    protected void setEvent(GameResultEvent gameResultEvent) {
        // A null event leaves the earlier event, duration and results unchanged.
        if (gameResultEvent != null) {
            setGameResultEvent(gameResultEvent);
            setGameDurationMs(getGameResultEvent().getTime());
            playerResult = getGameResultEvent().getPlayerResult();
            opponentResult = getGameResultEvent().getOpponentResult();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Loaded before super, because the superclass performs the first queued action there and
        // actions may read the result through getGameResultEvent.
        setEvent(getNavManager().getGameResult());

        super.onActivityCreated(savedInstanceState);

        getNavManager().clearTouchInterceptListeners();

        getNavManager().setDisableTouchEvents(false);

        if (getNavManager().getCurrentTourney() != null) {
            setCurrentRound(getNavManager().getCurrentTourney().getRound());
        }

        setupUi();

    }

    protected void setupUi() {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any running countdown so it cannot tick after the fragment is detached.
        if (getCountDownTimer() != null)
            getCountDownTimer().cancel();
    }

    /**
     * Estimates the player's AI level from this game while the user's AI sequence is still
     * running. It returns true only when this estimate finishes the sequence and a new level is
     * written to user. The estimate comes from the game duration, the cards sent to the foundation
     * and the time of the last foundation card. AiLevel.estimated blends it with the current
     * level, then onAiEstimate stores it, and the value onAiEstimate returns is used from there
     * on.
     */
    protected boolean handleAiDetection(User user) {
        float lastCardDuration = getGameResultEvent().getLastFoundationTime();
        int foundationCards = getGameResultEvent().getSentToFoundation();

        boolean levelUpdated = false;


        boolean aiSequenceFinished = getNavManager().getAppUser().getAiSequence().isFinished();

        // One-based position of this estimate, read before onAiEstimate is called.
        int currentAiSequence = getNavManager().getAppUser().getAiSequence().getCurrentEstimateIndex() + 1;
        int userLevel = getNavManager().getAppUser().getLevel();
        PlaySequence playSequence = getGameResultEvent().getPlaySequence();
        if (!aiSequenceFinished && playSequence != null && playSequence.getResult() != null) {
            Logger.d("gameDuration " + gameDurationMs
                    + " lastCardDuration " + lastCardDuration
                    + " foundationCards " + foundationCards);
            int estimatedAiLevel = getGameResultEvent().getPlaySequence().getResult().getEstimatedAiLevel(gameDurationMs, foundationCards, lastCardDuration);
            Logger.d("estimated initial ai level " + estimatedAiLevel);


            int estimatedUserLevel = AiLevel.estimated(userLevel, estimatedAiLevel);

            estimatedUserLevel = getNavManager().getAppUser().getAiSequence().onAiEstimate(estimatedUserLevel);
            Logger.d("saved estimated ai level " + estimatedUserLevel);
            int trackedLevel = estimatedUserLevel;
            // For the third estimate, the tracked value is the sequence's last estimate rather
            // than the one just computed.
            if (currentAiSequence == 3)
                trackedLevel = getNavManager().getAppUser().getAiSequence().getLastEstimate();

            GoogleAnalyticsHandler.trackAiEstimate(currentAiSequence, trackedLevel, getGameResultEvent().getShuffle(), true, (int) (getGameDurationMs() / 1000));



            if (getNavManager().getAppUser().getAiSequence().isFinished()) {

                // Clamps to 17..50, e.g. 12 becomes 17, 63 becomes 50 and 30 stays 30.
                estimatedUserLevel = Math.max(17, Math.min(estimatedUserLevel, 50));
                levelUpdated = true;

                int adjustedUserLevel = estimatedUserLevel;
                // A positive fixed final estimate replaces the clamped level outright. Otherwise
                // the modifier is added, e.g. 30 with a modifier of 2 gives 32, so the result can
                // fall outside 17..50.
                if (AiLevel.FIXED_FINAL_ESTIMATE.get() > 0)
                    adjustedUserLevel = AiLevel.FIXED_FINAL_ESTIMATE.get();
                else
                    adjustedUserLevel += AiLevel.MODIFIER_FINAL_ESTIMATE.get();
                user.setLevel(adjustedUserLevel);


                // Analytics receive the clamped estimate, not the adjusted level written to the
                // user.
                GoogleAnalyticsHandler.trackAiEstimateSuccess(estimatedUserLevel, getNavManager().getAppUser().getAiSequence().savedLevel(), (int) (gameDurationMs / 1000));
                GoogleAnalyticsHandler.trackSwrveAttribute(AiLevel.FIXED_FINAL_ESTIMATE.name(), String.valueOf(AiLevel.FIXED_FINAL_ESTIMATE.get()));
                GoogleAnalyticsHandler.trackSwrveAttribute(AiLevel.MODIFIER_FINAL_ESTIMATE.name(), String.valueOf(AiLevel.MODIFIER_FINAL_ESTIMATE.get()));

            }
        }
        return levelUpdated;
    }

    @Override
    public GameResultEvent getGameResultEvent() {
        return gameResultEvent;
    }

    public void setGameResultEvent(GameResultEvent gameResultEvent) {
        this.gameResultEvent = gameResultEvent;
    }

    public long getGameDurationMs() {
        return gameDurationMs;
    }

    public void setGameDurationMs(long gameDurationMs) {
        this.gameDurationMs = gameDurationMs;
    }

    public long getMilis() {
        return milis;
    }

    public void setMilis(long milis) {
        this.milis = milis;
    }


    public CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(CountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    public boolean isPlayerWin() {
        return playerWin;
    }

    public void setPlayerWin(boolean playerWin) {
        this.playerWin = playerWin;
    }



    /**
     * Records the outcome and runs all post-game work in order: status, event bus, backend upload,
     * AI level update and Play Games report. It requires the game result event and the player
     * result to be set already, as setEvent does.
     */
    public void onPlayerWin(boolean playerWin) {

        setPlayerWin(playerWin);

        int ftueStep = getNavManager().getFtueStepHelper().getStep();


        GameResultEvent.GameStatus status;
        // A win with a positive win bonus is WON4K, any other win is WON, and anything else is
        // LOST.
        if (playerWin) {
            if (playerResult.getWinBonus() > 0)
                status = GameResultEvent.GameStatus.WON4K;
            else
                status = GameResultEvent.GameStatus.WON;
        } else {
            status = GameResultEvent.GameStatus.LOST;

        }


        // results are synced with the backend from the third tutorial step on

        GameResultEvent gre = getGameResultEvent()
                .setGameStatus(status);
        boolean willSync = ftueStep >= 3;
        gre.setSyncResults(willSync);

        Logger.d("playerWin " + playerWin + " gameStatus " + gre.getGameStatus() + " willSync " + willSync);

        // Event bus failures go to crash reporting so the remaining steps still run.
        try {
            GlobalEventBus.get().post(gre);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }


        // Facebook-connected users with a network connection send their results to the backend


        if (getNavManager().getAppUser().isFacebookConnected() && ConnectivityUtils.hasNetworkConnection(getNavManager())) {

            ApiHelper.makeResultsRequest(getNavManager(), getNavManager().getAppUser(), playerResult, opponentResult, isPlayerWin(), getNavManager().getCurrentTourney(), getGameDurationMs() / 1000, getNavManager().getMagicHelper().getAvailableMagic());
        }

        boolean levelUpdated = false;

        try {
            // Detection runs only after a win or a draw. Its exceptions are logged and leave
            // levelUpdated false.
            if (Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION) && (isPlayerWin() || isPlayerDraw())) {
                levelUpdated = handleAiDetection(getNavManager().getAppUser());
            }
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        if (Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION)) {
            // This runs after detection. So when a tourney flagged as an AI sequence is played
            // without a fixed shuffle, the level is set to 17 whatever detection produced, and the
            // estimate is tracked with sequence index 0.
            if (!getNavManager().getShuffleHelper().hasFixedShuffle()) {
                if (getNavManager().getCurrentTourney().isAiSequence()) {
                    getNavManager().getAppUser().setLevel(17);
                    GoogleAnalyticsHandler.trackAiEstimate(0, getGameResultEvent().getAiLevel(), getGameResultEvent().getShuffle(), false, (int) (getGameDurationMs() / 1000));
                    levelUpdated = true;
                }
            }
        }

        // The ordinary win/loss adjustment applies only when neither AI path above set the level.
        if (!levelUpdated)
            getNavManager().getAppUser().updateLevel(AiLevel.update(isPlayerWin()));


        // report the finished game to Play Games when signed in
        if (ReleaseConfig.isPlay() && getNavManager().isSignedIn())
            getNavManager().getAchievementHelper().onGameFinished(status, gre.getRound(),
                    getNavManager().getApiClient());


    }

    public boolean isPlayerDraw() {
        return playerDraw;
    }

    public void setPlayerDraw(boolean playerDraw) {
        this.playerDraw = playerDraw;
    }

    public Boolean isTourneyWin() {
        return tourneyWin;
    }

    public void setTourneyWin(Boolean tourneyWin) {
        this.tourneyWin = tourneyWin;
    }

    public Integer getCurrentRound() {
        return currentRound;
    }

    public void setCurrentRound(Integer currentRound) {
        this.currentRound = currentRound;
    }

    @Override
    public String getScreenName() {
        return "Base End Game";
    }

    protected void handleNavigation() {
        // Only isPlayerWin is checked, so a draw with playerWin false navigates as a loss.
        if (getNavManager() != null) {
            navigationEvent(isPlayerWin() ? NavDef.Event.win : NavDef.Event.lose);
        }
    }
}
