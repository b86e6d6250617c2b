/*
 * Shows the weekly leaderboard in a modal: it reads a stored leaderboard response, requests fresh
 * data and renders the players into a list through a LeaderboardListAdapter. When a position
 * update is requested and the user's rank improved, it animates the user's row swapping with the
 * player they passed. Loading goes tryLoadPlayers, then loadPlayers, then an async request whose
 * callback calls tryRenderPlayers and renderPlayers. While the stats or leaderboard API call is
 * still pending, loadPlayers retries on a Handler in 250 ms cycles. The mState field stops
 * overlapping requests, and the renderingPlayers flag drops responses while a swap animation is
 * still running.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.async.IOnFinish;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.LocalizedStringDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.events.UserDetailsPending;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.leaderboard.LeaderboardApiHelper;
import com.solvavex.solitaire.leaderboard.adapter.LeaderboardListAdapter;
import com.solvavex.solitaire.leaderboard.model.LeaderboardPlayer;
import com.solvavex.solitaire.leaderboard.model.LeaderboardResponse;
import com.solvavex.solitaire.leaderboard.view.LeaderboardListView;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.tourney.stats.StatsHandler;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.anim.ViewAnimator;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class LeaderboardApiFragment extends AnalyticsFragment {

    /**
     * Delay in milliseconds between retries while an API call is still pending.
     */
    private static final long WAIT_CYCLE_DURATION = 250;
    /**
     * Most retry cycles tryLoadPlayers asks for: 30 cycles of 250 ms is at most about 7.5 seconds
     * before the request goes out anyway.
     */
    private static final int MAX_REQUEST_WAIT_CYCLES = 30;

    RelativeLayout mModalContainer;
    LinearLayout mMessageContainer;
    LeaderboardListView mListView;
    private View mHeader;
    ViewGroup mListHeader;
    View mListHeaderSepparator;
    private LeaderboardListAdapter mAdapter;
    User user;
    private FrameLayout progressBar;
    private View progressBarFill;
    private TextView txtDays;
    private TextView txtHours;
    /**
     * Snapshot of the stored leaderboard taken once in onActivityCreated and never reassigned
     * afterwards, so later responses are always compared with what was stored when the screen
     * opened.
     */
    private LeaderboardResponse mLastCachedResponse;
    private boolean fromCache;
    private TextView txtMagic;
    /**
     * True from the start of a render until the list is shown or the swap animation calls
     * runnableSwapComplete; while set, the request callback drops new responses.
     */
    private boolean renderingPlayers;

    private Runnable onPlayersSwapped = new Runnable() {
        @Override
        public void run() {
            Logger.d("on items swapped ");
        }
    };

    /**
     * Passed to the list view as the completion callback of the swap animation, and run directly
     * when there are no rows to animate, so the rendering flag is cleared on every path that
     * starts a swap.
     */
    private Runnable runnableSwapComplete = new Runnable() {
        @Override
        public void run() {
            setRenderingPlayers(false);
        }
    };
    /**
     * When true, the screen tries to animate the user's climb past another player instead of just
     * showing the list; it also keeps the stored response from being rendered first on open.
     */
    private boolean positionUpdate = false;

    /**
     * Builds the arguments bundle under the same key that setParams reads and onSaveInstanceState
     * writes back, so the flag survives recreation.
     */
    public static Bundle getArgs(boolean updateWins) {
        Bundle args = new Bundle();
        args.putBoolean("position_update", updateWins);
        return args;
    }

    @Override
    protected void setParams(Bundle bundle) {
        super.setParams(bundle);
        // The key is checked first so a bundle without it leaves the default of false.
        if (bundle.containsKey("position_update")) {
            positionUpdate = bundle.getBoolean("position_update");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("position_update", positionUpdate);
    }

    private TextView txtMinutes;

    private LocalizedStringDimension TEXT_WEEKLY_REWARD = new LocalizedStringDimension(DimensionId.text_ldb_weekly_reward);
    State mState = State.IDLE;

    public State getState() {
        return mState;
    }

    private void setRenderingPlayers(boolean rendering) {
        renderingPlayers = rendering;
    }

    private boolean isRenderingPlayers() {
        return renderingPlayers;
    }

    /**
     * Logs only real transitions, so repeated calls with the same state stay quiet in the log.
     */
    public void setState(State mState) {
        if (mState != this.mState)
            Logger.d("changed from " + this.mState + " to " + mState);

        this.mState = mState;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ldb_api;
    }

    @Override
    public String getScreenName() {
        return "Leaderboard ";
    }

    public boolean isConnectedToFacebook() {
        return user != null && user.isFacebookConnected();
    }

    /**
     * Reacts only to events sent by StatsHandler. When a stats sync finishes while a retry is
     * queued, that retry is dropped and a load is started right away, always with a fresh request
     * rather than the stored response.
     */
    @Subscribe
    public void onUserDetailsPending(UserDetailsChangedEvent event) {
        if (event.sender instanceof StatsHandler) {
            Logger.d("userDetails statsSync " + event.isStatsSync() + " state " + getState());
            if (event.isStatsSync() && getState() == State.WAITING) {
                // Removing the queued retry keeps the waiting cycle from starting a second load
                // after this one.
                mHandler.removeCallbacks(runnableWaiting);
            }
            tryLoadPlayers(false);
        }
    }

    @Subscribe
    public void onUserDetailsPending(UserDetailsPending event) {
        if (!event.isFinished()) {
            showMessage(R.string.com_facebook_loading, true);
        }
    }

    /**
     * Switches between the message panel and the list. The list header is shown only when it
     * actually has child views, and the separator follows the list.
     */
    protected void showMessage(boolean show) {
        // Event and network callbacks can arrive after the fragment leaves its activity; the views
        // would then be unusable, so the call is ignored.
        if (getActivity() == null || !isAdded()) return;

        mMessageContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        mListView.setVisibility(show ? View.GONE : View.VISIBLE);
        mHeader.setVisibility(show ? View.GONE : View.VISIBLE);

        if (mListHeader != null) {
            mListHeader.setVisibility(!show && mListHeader.getChildCount() != 0 ? View.VISIBLE : View.GONE);
        }
        if (mListHeaderSepparator != null) {
            mListHeaderSepparator.setVisibility(!show ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean playersVisible() {
        return mListView != null && mListView.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the message text and shows the loading drawable, animated, only when spin is true; with
     * spin false the image stays INVISIBLE, so it keeps its space in the layout.
     */
    protected void showMessage(int txtId, boolean spin) {
        if (getActivity() == null || !isAdded()) return;

        ((TextView) mMessageContainer.findViewById(R.id.txtMessage)).setText(txtId);
        mMessageContainer.findViewById(R.id.imgLoading).setVisibility(spin ? View.VISIBLE : View.INVISIBLE);
        if (spin) {
            AnimationUtils.startAnimationDrawable(mMessageContainer.findViewById(R.id.imgLoading));
            mMessageContainer.findViewById(R.id.imgLoading).setVisibility(View.VISIBLE);
        } else {
            mMessageContainer.findViewById(R.id.imgLoading).setVisibility(View.INVISIBLE);
        }
        showMessage(true);
    }

    protected void hideMessage() {
        showMessage(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mModalContainer = findViewById(R.id.modalContainer, RelativeLayout.class);
        mMessageContainer = findViewById(R.id.messageContainer, LinearLayout.class);
        mHeader = findViewById(R.id.header);
        txtDays = findViewById(R.id.txtDays, TextView.class);
        txtHours = findViewById(R.id.txtHours, TextView.class);
        txtMinutes = findViewById(R.id.txtMinutes, TextView.class);
        txtMagic = findViewById(R.id.txtWeeklyReward, TextView.class);
        // The list starts INVISIBLE, so listVisible and playersVisible report false until
        // renderPlayers shows it.
        mListView = findViewById(R.id.list, LeaderboardListView.class);
        if (mListView instanceof LeaderboardListView) {
            // The swap animation draws on the fragment's animation overlay, which
            // hasAnimationOverlay enables for this screen.
            mListView.setAnimator(new ViewAnimator(getAnimationOverlay()));
            mListView.setOnItemsSwapped(onPlayersSwapped);
        }
        mListHeader = (ViewGroup) findViewById(R.id.listHeader);
        mListHeaderSepparator = findViewById(R.id.viewSeparator);
        mListView.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progressBar, FrameLayout.class);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d("onActivityCreated isConnectedToFacebook() " + isConnectedToFacebook());

        // Registered here and unregistered in onDetach; the two Subscribe handlers only receive
        // events between those calls.
        GlobalEventBus.get().register(this);

        // The user must exist before any load, because the cache key and the request both use its
        // session id and Facebook id.
        user = new User(getActivity());

        // Sets the name to fall back on, presumably for a player who has not connected Facebook.
        user.setDefaultName(getString(R.string.player_name_anonymous));
        findViewById(R.id.btnFbConnectSmall).setVisibility(isConnectedToFacebook() ? View.GONE : View.VISIBLE);
        findViewById(R.id.btnFbConnectSmall).setOnClickListener(btnFacebookListener);
        mAdapter = new LeaderboardListAdapter(getActivity());

        // Reads the stored response for this session and Facebook id; it is flagged as mobile
        // cache and becomes the baseline for sameUserScore and checkPositionUpdate.
        mLastCachedResponse = LeaderboardApiHelper.get(ApiHelper.getLeaderboardCache(getActivity(), user.getSessionId(), user.getFacebookId()));
        if (mLastCachedResponse != null) {
            mLastCachedResponse.setMobileCache(true);
        }

        // May open the end-of-week result dialog before the list loads; the result is only logged.
        boolean hasExpired = checkPendingReset();
        Logger.d("pending Reset " + hasExpired);

        // Renders the stored response first only when the week has not expired and no position
        // update is requested. Otherwise a loading message is shown, so an old rank is never shown
        // before the animation or the week reset.
        tryLoadPlayers(!includeOldRank() && !positionUpdate);
    }

    View.OnClickListener btnFacebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigationEvent(NavDef.Event.facebook_connect);
        }
    };

    /**
     * Starts the swap animation only when every check passes. Position updates must be enabled,
     * both responses must hold the user, and the new rank must be a strictly smaller number. Both
     * indices must fall inside the new player array, and the user's and the opponent's scores must
     * both exceed the scores stored for the last animation shown. Returns false otherwise, so the
     * caller renders the list normally.
     */
    protected boolean checkPositionUpdate(final ViewGroup listHeader, LeaderboardResponse oldResponse, LeaderboardResponse newResponse, int swapIndex) {

        Logger.d("old " + oldResponse);
        Logger.d("new " + newResponse);
        if (!positionUpdate) {
            Logger.d("positionUpdate disabled, returning");
            return false;
        }

        if (oldResponse == null || !oldResponse.hasData()) {
            Logger.d("no old data to compare, returning");
            return false;
        }

        if (newResponse == null || !newResponse.hasData()) {
            Logger.d("no new data to compare, returning");
            return false;
        }

        LeaderboardPlayer oldPlayer = oldResponse.getCurrentPlayer(user);
        if (oldPlayer == null) {
            Logger.d("player not found in old response");
            return false;
        }
        LeaderboardPlayer newPlayer = newResponse.getCurrentPlayer(user);
        if (newPlayer == null) {
            Logger.d("player not found in new response");
            return false;
        }

        //player has not moved up the leaderboard
        if (newPlayer.getRank() >= oldPlayer.getRank()) {
            Logger.d("user rank has dropped from " + oldPlayer.getRank() + " to " + newPlayer.getRank());
            return false;
        }

        final int userIndex = newResponse.indexOf(newPlayer);
        final int opponentIndex = swapIndex;
        Logger.d("user " + userIndex + " opponent " + opponentIndex);
        if (userIndex < 0 || userIndex >= newResponse.getPlayers().length) {
            Logger.d(" bad player index " + userIndex);
            return false;
        }

        if (opponentIndex < 0 || opponentIndex >= newResponse.getPlayers().length) {
            Logger.d(" no player to dance with");
            return false;
        }

        //check if have already seen the animation for this
        int animatedAtWins = LeaderboardApiHelper.getAnimationPlayerWins(getActivity());
        if (newPlayer.getScore() <= animatedAtWins) {
            Logger.d(" player has already seen the animation for his score " + newPlayer.getScore());
            return false;
        }

        LeaderboardPlayer opponent = newResponse.getPlayers()[opponentIndex];
        int opponentAnimationWins = LeaderboardApiHelper.getAnimationOpponentWins(getActivity());
        if (opponent.getScore() <= opponentAnimationWins) {
            Logger.d(" player has already seen the animation for this opponent's score " + opponent.getScore());
            return false;
        }


        // Both scores are stored before the animation runs, so reopening the screen with the same
        // scores does not play it again.
        LeaderboardApiHelper.setAnimationPlayerWins(getActivity(), newPlayer.getScore());
        LeaderboardApiHelper.setAnimationOpponentWins(getActivity(), opponent.getScore());

        final ViewGroup updateHeader;
        // When either index is 0, the header is emptied and null goes to the adapter, and the
        // indices are used unchanged. Otherwise the header is kept and both indices drop by one.
        // Example: user at 3 and opponent at 2 give adapter indices 2 and 1.
        if (Math.min(userIndex, opponentIndex) == 0) {
            listHeader.removeAllViews();
            updateHeader = null;
        } else {
            updateHeader = listHeader;
        }

        final int swapIndexUser = updateHeader != null ? userIndex - 1 : userIndex;
        final int swapIndexBelow = updateHeader != null ? opponentIndex - 1 : opponentIndex;
        mAdapter.setData(updateHeader, newResponse.getPlayers(), swapIndexUser, swapIndexBelow);
        mListView.setAdapter(mAdapter);

        // Waits for the list to lay out its rows, because the scroll distance and the row views
        // for the animation are only known after layout.
        mListView.registerOnLayout(new Runnable() {
            @Override
            public void run() {
                if (mListView.getChildCount() == 0) {
                    //no rows to animate, simply swap
                    mAdapter.swapItems(swapIndexUser, swapIndexBelow);
                    runnableSwapComplete.run();
                    return;
                }
                // Distance needed to bring the opponent's row into view; zero means it is already
                // on screen and the animation can start at once.
                int distance = mListView.getScrollDistanceToIndex(swapIndexBelow, true);
                if (distance == 0) {
                    mListView.startSwapAnimation(swapIndexUser, swapIndexBelow, swapIndexUser < swapIndexBelow, runnableSwapComplete);
                } else {
                    int DELAY = 1000;
                    // Scrolls for one second and starts the animation after the same delay, so it
                    // begins once the scroll has had time to finish.
                    mListView.smoothScrollBy(distance, DELAY);
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.smoothScrollBy(0, 0);
                            mListView.startSwapAnimation(swapIndexUser, swapIndexBelow, swapIndexUser < swapIndexBelow, runnableSwapComplete);
                        }
                    }, DELAY);
                }
            }
        });

        return true;
    }

    /**
     * Loads players and, when useCache is set, first renders the stored response, but only if the
     * stats call is not pending. Without the cache it shows a loading message instead. A pending
     * stats call starts the full retry countdown.
     */
    protected void tryLoadPlayers(boolean useCache) {
        Logger.d(" currentMillis " + System.currentTimeMillis());

        LeaderboardResponse cache = null;
        if (useCache) {
            // Reads storage again rather than reusing mLastCachedResponse, so this render uses
            // whatever is stored now.
            cache = LeaderboardApiHelper.get(ApiHelper.getLeaderboardCache(getActivity(), user.getSessionId(), user.getFacebookId()));
            if (cache != null) {
                cache.setMobileCache(true);
            }
        } else {
            showMessage(R.string.com_facebook_loading, true);
        }
        boolean pending = ApiHelper.isMethodPending(ApiHelper.ApiMethod.MobileStats);
        // While stats are still syncing the stored ranks may be stale, so the cache is not drawn.
        if (!pending && cache != null && cache.hasData()) {
            Logger.d("rendering cache of " + cache.getPlayers().length);
            tryRenderPlayers(cache);
        }

        // Any exception from starting the load is reported to crash logging and swallowed, so the
        // screen stays open showing its current message.
        try {
            loadPlayers(pending ? MAX_REQUEST_WAIT_CYCLES : 0);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

    }

    /**
     * Each call with ttl above zero while a call is still pending sets WAITING and posts
     * runnableWaiting, which calls back here with ttl one lower. When ttl reaches zero or nothing
     * is pending, the request is sent in LOADING state. Example: ttl 30 with stats pending the
     * whole time gives 30 delayed retries, about 7.5 seconds, then the request.
     */
    protected void loadPlayers(int ttl) {
        Logger.d("loadPlayers IN ");
        Context navManager = getNavManager();
        if (navManager == null) {
            setState(State.STOPPED);
            Logger.d("No context ");
            return;
        }

        if (isDetached() || !isAdded()) {
            setState(State.STOPPED);
            Logger.d("detached ");
            return;
        }

        // A request already in flight stops a second one; LOADING is cleared only by the response
        // callback.
        if (getState() == State.LOADING) {
            Logger.d("loading in progress, returning.. ");
            return;
        }

        if (!listVisible()) {
            showMessage(R.string.com_facebook_loading, true);
        }

        // Once neither API call is pending there is nothing left to wait for, so the countdown is
        // dropped and the request goes out now.
        if (!ApiHelper.isMethodPending(ApiHelper.ApiMethod.MobileStats) && !ApiHelper.isMethodPending(ApiHelper.ApiMethod.MobileLeaderboard)) {
            ttl = 0;
        }

        if (ttl > 0) {
            Logger.d("ttl " + ttl);
            setState(State.WAITING);
            // setTtl changes the single shared Waiting instance and returns it, so only one
            // countdown value exists at a time.
            mHandler.postDelayed(runnableWaiting.setTtl(ttl), WAIT_CYCLE_DURATION);
            return;
        }

        setState(State.LOADING);

        //fit as many extra rows above and below as the screen height allows, at most 5
        final int rowDp = getResources().getDimensionPixelSize(R.dimen.row_leader_img);
        // In landscape the portrait width is the usable height. Eight rows and half a row are
        // always reserved, and in portrait the header and bottom bar too; the rest is split into
        // pairs of rows. Example, portrait: height 1920, rows 100, header 200, bar 150 gives 1870
        // - 1150 = 720, so 720 / 200 = 3 rows above and below.
        int totalHeight = Utils.isLandscape(getActivity()) ? Utils.getPortraitWidthPixels(getActivity()) : Utils.getPortraitHeightPixels(getActivity());
        totalHeight -= rowDp / 2;
        int heightHeader = getResources().getDimensionPixelSize(R.dimen.ldb_cup_height);
        int heightbottomBar = getResources().getDimensionPixelSize(R.dimen.height_button);
        int remainingRoom = totalHeight - (Utils.isLandscape(getActivity()) ?
                rowDp * 8 :
                //header and bottom bar
                rowDp * 8 + heightHeader + heightbottomBar);
        int maxRows = remainingRoom / (rowDp * 2);
        maxRows = Math.max(0, Math.min(5, maxRows));

        Logger.d(" currentMillis " + System.currentTimeMillis());

        // The same maxRows is sent for the rows above and below the user. includeOldRank asks for
        // the previous rank once the week has expired.
        LeaderboardApiHelper.makeLeaderboardRequest(getNavManager(), user.getSessionId(), user.getFacebookId()
                , maxRows, maxRows
                , includeOldRank(), new IOnFinish<LeaderboardResponse>() {
                    @Override
                    public void onFinish(LeaderboardResponse leaderboardResponse) {
                        Logger.d(" currentMillis " + System.currentTimeMillis());
                        // Every response may carry a week reset, so the pending reset dialog is
                        // checked again before rendering.
                        checkPendingReset();
                        // Three outcomes: a response that arrives during a swap animation is
                        // dropped; one whose user score matches the stored snapshot while the list
                        // is already shown is skipped; otherwise it is rendered. Only a failed
                        // render leaves the state at NOT_AVAILABLE; the other paths return to
                        // IDLE.
                        if (isRenderingPlayers()) {
                            //a previous task is 'rendering' but waiting for a runnable callback..
                            //ignore this one
                        } else if (playersVisible() && sameUserScore(mLastCachedResponse, leaderboardResponse, user)) {
                            //the user's score is the same as in the previous cache, ignore
                        } else if (!tryRenderPlayers(leaderboardResponse)) {
                            //nothing rendered, allow a later load
                            setState(State.NOT_AVAILABLE);
                            return;
                        }
                        setState(State.IDLE);
                        Logger.d("DONE currentMillis " + System.currentTimeMillis());
                    }
                }
        );

    }

    /**
     * True only when both responses have data, both contain the user, and the two scores are
     * equal; any missing side gives false, so the new data gets rendered.
     */
    protected boolean sameUserScore(LeaderboardResponse oldResponse, LeaderboardResponse newResponse, User user) {

        LeaderboardPlayer oldPlayer = oldResponse != null && oldResponse.hasData() ? oldResponse.getCurrentPlayer(user) : null;
        LeaderboardPlayer newPlayer = newResponse != null && newResponse.hasData() ? newResponse.getCurrentPlayer(user) : null;

        return oldPlayer != null && newPlayer != null && oldPlayer.getScore() == newPlayer.getScore();
    }

    /**
     * Shows the winner dialog for a pending reset at rank 1 and the reset dialog with rank and
     * score for any other rank. Returns whether a dialog was shown; with no navigation context, or
     * when detached, nothing is shown.
     */
    public boolean checkPendingReset() {
        if (getNavManager() == null || !isAdded()) {
            return false;
        }

        LeaderboardPlayer oldRank = LeaderboardApiHelper.getPendingReset(getNavManager());
        // The rank and score check is made straight on the returned value with no null test.
        if (oldRank.hasRankAndScore()) {
            if (oldRank.getRank() == 1) {
                getNavManager().showDialogFragment(new LeaderboardResetWinnerFragment());
                return true;
            }

            getNavManager().showDialogFragment(LeaderboardResetFragment.get(oldRank.getRank(), oldRank.getScore()));
            return true;
        }

        return false;
    }

    private boolean includeOldRank() {
        return LeaderboardApiHelper.isWeekExpired(getActivity());
    }

    /**
     * Any exception while rendering turns into the not-available message, crash logging and a
     * cleared rendering flag, so a failed render does not block later responses.
     */
    private boolean tryRenderPlayers(LeaderboardResponse leaderboardResponse) {

        boolean renderedOrShown = false;
        try {
            renderedOrShown = renderPlayers(leaderboardResponse);
        } catch (Exception se) {
            showMessage(R.string.leaderboard_not_available, false);
            AnalyticsHelper.logCrashlyticsException(se);
            setState(State.NOT_AVAILABLE);
            setRenderingPlayers(false);
        }
        return renderedOrShown;
    }

    /**
     * Returns true when the list or the animation was set up, and false when there is nothing to
     * show; the empty cases show the not-available message. The week timer is updated before the
     * empty-player check, so the countdown still shows when the list is empty.
     */
    private boolean renderPlayers(LeaderboardResponse response) {

        if (!isAdded()) {
            return false;
        }

        if (!response.hasData()) {
            showMessage(R.string.leaderboard_not_available, false);
            return false;
        }

        Long remainingSeconds = response.getRemainingTime();
        if (remainingSeconds != null) {
            setWeekTime(remainingSeconds, response.getMagicReward());
        }

        if (response.getPlayers().length == 0) {
            showMessage(R.string.leaderboard_not_available, false);
            return false;
        }

        setRenderingPlayers(true);
        int opponentSwapIndex;
        LeaderboardResponse oldResponse = mLastCachedResponse;
        LeaderboardPlayer player = response.getCurrentPlayer(user);
        // By default the opponent is the row just below the user, the player the user would have
        // passed.
        opponentSwapIndex = response.indexOf(player) + 1;

        if (Config.enabled(FeatureDef.FT_LEADERBOARD_LOCAL_WINS)) {
            //player has done better than the last leaderboard info available
            int localWins = LeaderboardApiHelper.getPendingWins(getActivity(), response.getTimeStamp());
            Logger.d("localWins " + localWins);

            if (localWins > 0) {
                oldResponse = new LeaderboardResponse();
                LeaderboardPlayer dummyPlayer = new LeaderboardPlayer();
                dummyPlayer.setRank(String.valueOf(player.getRank()));
                dummyPlayer.setRankType(player.getRankType());
                oldResponse.setPlayers(new LeaderboardPlayer[]{dummyPlayer});

                player.setScore(String.valueOf(player.getScore() + localWins));
                Logger.d("dummyPlayer " + dummyPlayer);
                Logger.d("updated player " + player);

                // The first above-ranked player whose score the user's new score now equals or
                // beats takes the user's rank. Example: rows rank 5 score 20, rank 6 score 18,
                // then the user at rank 7 with 15. Four local wins make 19, so the rank-6 player
                // matches.
                LeaderboardPlayer minPlayer = null;
                for (LeaderboardPlayer p : response.getPlayers()) {
                    if (p.getRankType() == LeaderboardPlayer.RankType.above && p.getScore() <= player.getScore()) {
                        //finish on the first match
                        minPlayer = p;
                        break;
                    }
                }
                Logger.d("minPlayer " + minPlayer);
                //set the new rank for this player to be the minimum from above that is leser than this player's own score
                if (minPlayer != null) {
                    player.setRank(String.valueOf(minPlayer.getRank()));
                    Logger.d("updated player  " + player);
                    //push down those above with a rank bigger than this player's rank
                    for (LeaderboardPlayer p : response.getPlayers()) {
                        if (p.getRankType() == LeaderboardPlayer.RankType.above) {
                            long rank = p.getRank();
                            if (rank >= player.getRank()) {
                                p.setRank(String.valueOf(rank + 1));
                            }
                        }
                    }
                    opponentSwapIndex = response.indexOf(minPlayer);
                    Logger.d("opponentSwapIndex " + opponentSwapIndex);

                    //swap the items in the response, the player with the opponent. ignore position 0
                    for (int i = response.getPlayers().length - 1; i > 0; i--) {
                        LeaderboardPlayer p = response.getPlayers()[i];
                        if (p.getRankType() == LeaderboardPlayer.RankType.above || p.getRankType() == LeaderboardPlayer.RankType.current) {
                            //only from the current player and above
                            if (i - 1 >= opponentSwapIndex && i > 1) {
                                //swap with one step above, ignore 0 index
                                LeaderboardPlayer temp = response.getPlayers()[i - 1];
                                response.getPlayers()[i - 1] = p;
                                response.getPlayers()[i] = temp;
                            }
                        }
                    }

                    // Read again after the swaps, because the opponent has moved down one slot in
                    // the array.
                    opponentSwapIndex = response.indexOf(minPlayer);
                    Logger.d("after swaps opponentSwapIndex " + opponentSwapIndex);
                }
            }
        }

        // Without an animation the list is shown right away and the rendering flag is cleared
        // here; with one, it stays set until the swap completes.
        if (!checkPositionUpdate(mListHeader, oldResponse, response, opponentSwapIndex)) {
            mAdapter.setData(mListHeader, response.getPlayers());

            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);

            if (response.getPlayers().length > 1 && mListHeaderSepparator != null) {
                mListHeaderSepparator.setVisibility(View.VISIBLE);
            }

            int currentIndex = mAdapter.indexOfCurrent();
            // Scrolls only when the user is below the first row, bringing the user's row into
            // view.
            if (currentIndex > 0) {
                mListView.smoothScrollToPosition(currentIndex);
            }
            setRenderingPlayers(false);
        }
        hideMessage();
        return true;
    }

    private boolean listVisible() {
        return isAdded() && getActivity() != null && mListView != null && mListView.getVisibility() == View.VISIBLE;
    }

    /**
     * Fills the days, hours and minutes of time left and sizes the progress fill. A negative time
     * hides the three texts and skips the reward text and the bar.
     */
    protected void setWeekTime(final long timeRemaining, final int magicReward) {
        if (!isAdded() || getActivity() == null) return;
        if (timeRemaining < 0) {
            txtDays.setVisibility(View.INVISIBLE);
            txtMinutes.setVisibility(View.INVISIBLE);
            txtHours.setVisibility(View.INVISIBLE);
            return;
        }

        txtDays.setText(Utils.formatDays(txtDays.getContext(), timeRemaining));
        txtHours.setText(Utils.formatHours(txtHours.getContext(), timeRemaining));
        txtMinutes.setText(Utils.formatMinutes(txtMinutes.getContext(), timeRemaining));

        txtDays.setVisibility(View.VISIBLE);
        txtHours.setVisibility(View.VISIBLE);
        txtMinutes.setVisibility(View.VISIBLE);

        if (magicReward > 0) {
            // The reward line is written only for a positive reward; a reward of zero or less
            // hides it.
            txtMagic.setText(TEXT_WEEKLY_REWARD.get(getNavManager()) + ": " + String.valueOf(magicReward) + " " + getString(R.string.button_use_magic));
        } else {
            txtMagic.setVisibility(View.INVISIBLE);
        }

        // The fill view is created once and reused on later calls, found by the id it was given.
        progressBarFill = progressBar.findViewById(R.id.progressBarFill);
        if (progressBarFill == null) {
            progressBarFill = new RelativeLayout(progressBar.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            progressBarFill.setLayoutParams(params);
            progressBarFill.setBackgroundResource(R.drawable.ldb_bar_fill_progress);
            progressBar.removeAllViews();
            progressBarFill.setVisibility(View.INVISIBLE);
            progressBarFill.setId(R.id.progressBarFill);
            progressBar.addView(progressBarFill);
        }
        progressBar.requestLayout();
        // The bar's width is known only after layout, so the fill margin is computed in a one-shot
        // layout listener that removes itself on first call.
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBarFill.getLayoutParams();
                // The right margin is the share of the seven-day week already used, so the fill
                // shrinks as time runs out. Example: width 700 and 3.5 days left give 700 × 0.5 =
                // 350. More than seven days left gives a negative value, clamped to 0 (full bar);
                // zero seconds left gives the full width (empty bar).
                int rightMargin = (int) ((progressBar.getWidth() * ((double) TimeUnit.DAYS.toSeconds(7) - timeRemaining) / (double) TimeUnit.DAYS.toSeconds(7)));
                rightMargin = Math.max(0, Math.min(progressBar.getWidth(), rightMargin));
                layoutParams.rightMargin = rightMargin;
                progressBarFill.setVisibility(View.VISIBLE);
                progressBar.requestLayout();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("onResume() isConnectedToFacebook() " + isConnectedToFacebook());
        // Refreshed on resume because the Facebook connect flow started from this screen can
        // change the user's connection status.
        findViewById(R.id.btnFbConnectSmall).setVisibility(isConnectedToFacebook() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        GlobalEventBus.get().unregister(this);
    }

    Handler mHandler = new Handler() {
    };

    /**
     * A single reusable retry task; loadPlayers resets its counter through setTtl before each
     * post.
     */
    Waiting runnableWaiting = new Waiting(MAX_REQUEST_WAIT_CYCLES);

    @Override
    protected boolean hasAnimationOverlay() {
        return true;
    }

    /**
     * Each run lowers the counter by one before calling loadPlayers, so the countdown reaches zero
     * and a request is sent even if the API call stays pending.
     */
    class Waiting implements Runnable {
        int ttl;

        Waiting(int ttl) {
            this.ttl = ttl;
        }

        @Override
        public void run() {
            loadPlayers(--ttl);
        }

        public int getTtl() {
            return ttl;
        }

        public Waiting setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }
    }

    /**
     * WAITING means a retry is queued and LOADING means a request is in flight. NOT_AVAILABLE
     * follows a failed render, and STOPPED means the fragment had no context or was detached.
     */
    private enum State {IDLE, WAITING, LOADING, NOT_AVAILABLE, STOPPED}
}
