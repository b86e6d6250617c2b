/*
 * Extends the cooldown screen for a won tournament with Facebook and Twitter share buttons, an
 * optional video option and a start-free path. Players whose MagicHelper status ordinal reaches
 * NavDef.COOLDOWN_WINNERS_PAYING_STATUS get no countdown and see a button that starts the
 * tournament directly. The fragment registers on the global event bus in onActivityCreated and
 * unregisters in onDetach, receiving Facebook post results that may start the tournament. Video
 * callbacks pause the ad delay while playing and start the tournament after a completed view.
 * Every skip attempt with a label is also logged as an EV_NO_COOLDOWN event.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.squareup.otto.Subscribe;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.evo.drawer.annotations.Debug;

@SuppressLint("ValidFragment")
public class CooldownOptionsFragment extends CooldownFragment {

    /**
     * Same arguments as the base factory, but it builds this subclass.
     */
    public static CooldownOptionsFragment get(boolean showSale) {
        Bundle b = new Bundle();
        b.putBoolean("show_sale", showSale);

        CooldownOptionsFragment cf = new CooldownOptionsFragment();
        cf.setArguments(b);

        return cf;
    }

    private ImageButton btnFacebook;

    private ImageButton btnTwitter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cooldown;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Both share buttons and the three video views must exist in the inflated view, since
        // listeners are set without null checks.
        btnFacebook = (ImageButton) v.findViewById(R.id.btnShareFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsHandler.trackButtonClick(EventDefinitions.Category.cooldown_winners, "facebook");
                // Sharing is logged as a non-skip first; onFacebookPostFinished forgets the label
                // if the post fails and starts the tournament if it succeeds.
                trackSkipCooldown("facebook", false);
                onShareFacebook();
            }
        });

        btnTwitter = (ImageButton) v.findViewById(R.id.btnShareTwitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsHandler.trackButtonClick(EventDefinitions.Category.cooldown_winners, "twitter");
                trackSkipCooldown("twitter", false);
                onShareTwitter();
            }
        });

        mPlayVideo = v.findViewById(R.id.playVideo);
        imgOrPlayVideo = v.findViewById(R.id.imgOrPlayVideo);
        imgOrWaitTime = v.findViewById(R.id.imgOrWaitTime);


        mPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tracks the click; playback itself is reported back through onVideoStarted
                // and onVideoFinished.
                GoogleAnalyticsHandler.trackButtonClick(EventDefinitions.Category.cooldown_winners, "video");
            }
        });


        return v;
    }

    @Override
    protected boolean shouldStartCountDown() {
        // Status is compared by enum ordinal; at or above the threshold no countdown ever starts
        // and the start-free container is shown instead.
        boolean payingStatusCheck = MagicHelper.getStatus(getNavManager()).ordinal() >= NavDef.COOLDOWN_WINNERS_PAYING_STATUS.get();
        return !payingStatusCheck ? super.shouldStartCountDown() : false;
    }

    @Override
    public boolean isTourneyWon() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Runs here as well as in onResume so visibility is right before the first frame.
        setupVideoButton();

        // Must be matched by the unregister in onDetach; onFacebookPost receives events only while
        // registered.
        GlobalEventBus.get().register(this);

        // Start free
        if (!shouldStartCountDown()) {

            // Hide lock bg
            View imgLock = findViewById(R.id.imgLock);
            if (imgLock != null)
                imgLock.setVisibility(View.GONE);

            // Hide normal options, show start free container
            findViewById(R.id.containerOptions).setVisibility(View.GONE);
            // The free start replaces the whole options container and logs the skip with the label
            // "free".
            findViewById(R.id.containerStartFree).setVisibility(View.VISIBLE);

            findViewById(R.id.btnStartTourneyFree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackSkipCooldown("free", true);

                    GoogleAnalyticsHandler.trackTournament(EventDefinitions.ActionTournament.start, EventDefinitions.LabelTournament.free);
                    startNewTourney();
                }
            });

        }


    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Otto throws IllegalArgumentException when the object was never registered, for
            // example if it was detached before onActivityCreated, so the error is reported
            // instead of crashing.
            GlobalEventBus.get().unregister(this);
        } catch (IllegalArgumentException ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A skip runnable left over because it threw is posted again once visible; otherwise only
        // the video button is refreshed.
        if (skipRunnable != null) {
            handler.post(skipRunnable);
            skipRunnable = null;
        } else {
            setupVideoButton();
        }
    }

    @Subscribe
    public void onFacebookPost(FacebookPostEvent fpe) {
        // Hands the gesture to the inherited handler, which ends in onFacebookPostFinished.
        onFacebookPost(fpe.getGesture());
    }

    View mPlayVideo;
    View imgOrPlayVideo;
    View imgOrWaitTime;

    /**
     * hasVideo is false here, so both views stay hidden unless a subclass overrides it;
     * imgOrWaitTime is not changed.
     */
    private void setupVideoButton() {
        if (hasVideo()) {
            mPlayVideo.setVisibility(View.VISIBLE);
            imgOrPlayVideo.setVisibility(View.VISIBLE);
        } else {
            mPlayVideo.setVisibility(View.GONE);
            imgOrPlayVideo.setVisibility(View.GONE);
        }
    }

    @Debug.Action
    protected void skip() {
        onClose();
    }

    @Debug.Action
    protected void showFeedbackFlow() {
        GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.feedback_flow_like));
    }


    @Override
    @Debug.Action
    protected void winATourney() {
        winTourney();
    }

    @Override
    @Debug.Action
    protected void showWTMap() {
        navigationEvent(NavDef.Event.tourney_flow_wt);
    }

    @Override
    protected void onFacebookPostFinished(boolean success) {
        // A failed post forgets the Facebook label so it is not counted as a later skip.
        if (!success && "facebook".equals(mSkipLabel))
            mSkipLabel = null;

        if (success)
            startNewTourney();
    }

    @Override
    protected boolean checkClosePending() {

        // A pending close, set after a completed video, turns into a tournament start rather than
        // a plain close.
        if (isClosePending()) {
            startNewTourney();
            return true;
        }
        return false;
    }

    protected boolean hasVideo() {
        return false;
    }

    @Override
    protected void setCountdownText(long time) {
        // Checks txtCountdown because it may run before setupCountdown binds it; e.g. 125000 ms
        // shows the wait-time string followed by 02:05.
        if (txtCountdown != null && isAdded()) {

            String timeFormatted = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time),
                    TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
            );
            txtCountdown.setText(String.format(Locale.US, "%s %s", getString(R.string.cooldown_wait_time), timeFormatted));
        }
    }

    public void onVideoAvailable() {
        if (getNavManager() == null)
            return;

        if (mPlayVideo != null) {
            // Posting to the view's queue runs the visibility change on the UI thread, whatever
            // thread reports the video.
            mPlayVideo.post(new Runnable() {
                @Override
                public void run() {
                    setupVideoButton();
                }
            });
        }
    }

    private Runnable skipRunnable;

    /**
     * Logs the result first, then acts only while a nav manager exists: a completed view starts
     * the tournament, and either way the ad delay resumes.
     */
    public void onVideoFinished(boolean finishedViewing, String providerName) {
        AnalyticsHelper.logEvent("EV_NO_COOLDOWN", AnalyticsHelper.getVideoFinished(providerName, finishedViewing));
        if (getNavManager() != null) {
            Logger.d("onVideoFinished " + finishedViewing);

            if (finishedViewing) {
                trackSkipCooldown(providerName, true);

                // Marks the close as pending so checkClosePending turns it into a tournament
                // start.
                setClosePending(true);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        skipRunnable = new Runnable() {
                            @Override
                            public void run() {
                                startNewTourney();

                                if (mSkipLabel != null)
                                    trackSkipCooldown(mSkipLabel, true);

                                GoogleAnalyticsHandler.trackTournament(EventDefinitions.ActionTournament.start, EventDefinitions.LabelTournament.free);
                            }
                        };

                        // If starting throws, skipRunnable stays set and onResume posts it again.
                        try {
                            skipRunnable.run();
                            skipRunnable = null;
                        } catch (Exception ex) {
                            AnalyticsHelper.logCrashlyticsException(ex);
                        }
                    }
                });

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // Resumes the ad delay paused by onVideoStarted, whatever the viewing outcome.
            setAdsTimeoutPaused(false);
        }
    }

    public void onVideoStarted() {
        if (getNavManager() != null) {
            setAdsTimeoutPaused(true);
        }
    }

    @Override
    protected String getSharingMessage(String hashTag) {
        // A null hashtag becomes empty, and the universal share link is appended after a space.
        return getString(R.string.share_message_content, hashTag == null ? "" : hashTag) + " " + getString(R.string.share_link_universal);
    }

    @Override
    public String getScreenName() {
        // Named by mode: a countdown that should run or is running means the winner cooldown,
        // otherwise the free start.
        return shouldStartCountDown() || isCooldownRunning() ? "Cooldown Winner" : "Start Free";
    }

    @Override
    protected void trackEvent(EventDefinitions.ActionShare actionShare, EventDefinitions.LabelShare label) {
        // Null arguments are ignored and logging errors are swallowed, so sharing never fails
        // because of analytics.
        if (actionShare == null || label == null)
            return;
        try {
            AnalyticsHelper.logEvent("EV_SHARE", AnalyticsHelper.getSharingParams(3, true, actionShare + " " + label + " cooldown"));
            GoogleAnalyticsHandler.trackShareCooldown(actionShare, label);
        } catch (Exception e) {

        }
    }

    @Override
    protected boolean trackSkipCooldown(String label, boolean skip) {
        // Updates mSkipLabel through the base first, then logs the attempt; it returns true only
        // for a non-empty label that was logged without an exception.
        super.trackSkipCooldown(label, skip);

        boolean tracked = false;
        if (!TextUtils.isEmpty(label)) try {
            AnalyticsHelper.logEvent("EV_NO_COOLDOWN", AnalyticsHelper.getNoCooldownOptionsParams(label, skip));
            tracked = true;
        } catch (Exception e) {

        }

        return tracked;
    }


}
