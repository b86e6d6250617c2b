/*
 * Runs the tournament cooldown screen: a countdown until the next tournament may start, a start
 * button that spends magic to skip the wait, a banner ad container and an optional close button.
 * onViewCreated wires the buttons and the ad container, onResume builds a CountDownTimer whenever
 * shouldStartCountDown reports the tournament is unavailable, and onPause cancels it with
 * isCanceled set. Each tick refreshes the text and the circle and counts adsTimeoutSeconds down,
 * requesting an interstitial when it reaches zero unless paused. Subclasses change the behaviour
 * through isTourneyWon, shouldStartCountDown, setCountdownText and trackSkipCooldown.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.modules.AvatarPackageHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.views.BaseIconView;
import com.solvavex.solitaire.ui.views.CustomWebView;
import com.solvavex.solitaire.ui.views.MainMenuCooldownCircle;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zenvevik.evo.drawer.annotations.Debug;

@SuppressLint("ValidFragment")
public class CooldownFragment extends BasicSharingFragment {

    /**
     * Starting tick count for the interstitial delay; CountDownTimer ticks arrive about one second
     * apart, so the ad is requested roughly ten ticks into the countdown.
     */
    private static final int ADS_TIMEOUT_SECONDS = 10;

    /**
     * Minimum gap between two magic spends from the start button, so repeated taps within one
     * second spend only once.
     */
    private static final long MAGIC_USE_COOLDOWN_MS = 1000;

    private RelativeLayout adContainer;

    private RelativeLayout adContainerParent;

    private View adPlaceholder;

    /**
     * Decremented once per tick while not paused and never reset, so the timer requests at most
     * one interstitial per fragment instance, even across several onResume restarts.
     */
    private int adsTimeoutSeconds = ADS_TIMEOUT_SECONDS;
    /**
     * Set through setAdsTimeoutPaused, for example while a video plays, so the ad delay does not
     * run out meanwhile.
     */
    private boolean adsTimeoutPaused = false;

    private SaleInfo availableSale;

    private View btnSaleContainer;

    /**
     * Defaults to true and is replaced by the show_sale argument when setParams receives one.
     */
    private boolean firstShowSale = true;

    /**
     * Label of the last skip option tried without skipping; trackSkipCooldown clears it when a
     * skip succeeds.
     */
    protected String mSkipLabel;

    /**
     * Wall-clock millis of the last magic spend; zero means no spend yet, which always lets the
     * first tap through.
     */
    protected long tsMagicUsed = 0;

    /**
     * When true, onCounterFinished only resets the text and neither tracks nor navigates;
     * cancelTimer sets it and setupCountdown clears it.
     */
    boolean isCanceled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.main_menu_cooldown;
    }

    @Override
    protected void setParams(Bundle params) {
        super.setParams(params);

        if (params.containsKey("show_sale"))
            firstShowSale = params.getBoolean("show_sale");
    }

    /**
     * True only when the nav manager and tourney helper both exist and a positive wait remains, so
     * it can be called before or after the fragment is attached.
     */
    public boolean isCooldownRunning() {
        return getNavManager() != null
                && getNavManager().getTourneyHelper() != null
                && getNavManager().getTourneyHelper().getTourneyWaitTime() > 0;
    }

    /**
     * The flag travels in the arguments bundle so it is restored when the system recreates the
     * fragment.
     */
    public static CooldownFragment get(boolean showSale) {
        Bundle b = new Bundle();
        b.putBoolean("show_sale", showSale);

        CooldownFragment cf = new CooldownFragment();
        cf.setArguments(b);

        return cf;
    }

    /**
     * The base screen is the lost-tournament variant; this value picks the analytics labels and
     * the ad placement zones.
     */
    public boolean isTourneyWon() {
        return false;
    }

    MainMenuCooldownCircle countdownCircle;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        View btnStartTourney = getView().findViewById(R.id.btnStartTourney);

        BaseIconView iconStart = (BaseIconView) btnStartTourney.findViewById(R.id.iconButton);
        ((TextView) btnStartTourney.findViewById(R.id.txtButtonName)).setText(R.string.start_tournament);

        // Only the language code is compared, so every English regional variant keeps the layout's
        // text size and all other languages get 16sp.
        boolean isEnglish = getNavManager().getResources().getConfiguration().locale.getLanguage().equals("en");

        if (!isEnglish)
            ((TextView) btnStartTourney.findViewById(R.id.txtButtonName)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        iconStart.setIconBackgroundColorResId(R.color.main_menu_btn_play_background);
        iconStart.setMultiplyColorResId(R.color.main_menu_btn_play_background);
        iconStart.setFillColorResId(R.color.main_menu_btns_background);

        countdownCircle = (MainMenuCooldownCircle) getView().findViewById(R.id.countdownCircle);

        if (btnStartTourney != null)
            btnStartTourney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown stops before either branch, including when the user is sent to
                    // the magic store; a later onResume builds a new timer if the tournament is
                    // still unavailable.
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                    if (getNavManager().getMagicHelper().getAvailableMagic() > 0) {
                        // Example: a tap at 4500 ms after one at 4000 ms is ignored because 500 is
                        // below 1000; nothing is spent or tracked for it.
                        if (tsMagicUsed <= 0 || System.currentTimeMillis() - tsMagicUsed >= MAGIC_USE_COOLDOWN_MS) {
                            tsMagicUsed = System.currentTimeMillis();

                            getNavManager().getMagicHelper().useMagic();

                            trackSkipCooldown("magic", true);
                            GoogleAnalyticsHandler.trackMagicOut(EventDefinitions.Category.magic,
                                    isTourneyWon() ? EventDefinitions.LabelMagicOut.start_tourney_won : EventDefinitions.LabelMagicOut.start_tourney_lost, 1);

                            if (isWorldTour())
                                GoogleAnalyticsHandler.trackMagicOut(EventDefinitions.Category.magic_wt,
                                        isTourneyWon() ? EventDefinitions.LabelMagicOut.start_tourney_won : EventDefinitions.LabelMagicOut.start_tourney_lost, 1);

                            GoogleAnalyticsHandler.trackTournament(EventDefinitions.ActionTournament.start, EventDefinitions.LabelTournament.with_magic);
                            startNewTourney();

                            // Track magic used
                            AnalyticsHelper.logEvent("EV_MAGIC_USED", AnalyticsHelper.getMagicUsedParams(true));
                        }
                    } else {
                        // Without magic the attempt is logged as a non-skip, which stores "magic"
                        // in mSkipLabel, and the magic store opens instead.
                        trackSkipCooldown("magic", false);
                        getNavManager().showMagicStore(true);
                    }
                }
            });

        adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        // The parent container is only looked up when the native sale button feature is enabled
        // and otherwise stays null.
        if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON))
            adContainerParent = (RelativeLayout) findViewById(R.id.adContainerParent);

        if (adContainer != null) {
            // The banner zone depends on isTourneyWon, so subclasses get their own placement.
            String placementZone = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_BANNER, AdsPlacementDef.AdUnitPlacement.getCooldown(isTourneyWon()));
            getNavManager().setupAdContainer(adContainer, placementZone, this);
        }

        View btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            // The close button appears only with this feature flag; a click goes back first and
            // then requests an interstitial.
            if (Config.enabled(FeatureDef.FT_BTN_CLOSE_COOLDOWN)) {
                btnClose.setVisibility(View.VISIBLE);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();

                        showInterstitialAd();
                    }
                });
            } else
                btnClose.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Marking the timer cancelled stops it while off screen; onResume later builds a fresh
        // timer from the helper's remaining time, so no wait is lost.
        cancelTimer(true);
    }

    @Override
    public void onResume() {
        super.onResume();


        if (shouldStartCountDown()) {
            setupCountdown();
        }

        if (getNavManager() != null) {
            final AvatarPackageHandler aph = getNavManager().getAvatarPackageHandler();
            if (aph != null) {
                aph.checkQueue();
            }
        }
    }

    /**
     * Count down only while the tourney helper reports no tournament available.
     */
    protected boolean shouldStartCountDown() {
        return !getNavManager().getTourneyHelper().isTourneyAvailable();
    }

    @Override
    protected String getSharingMessage(String hashTag) {
        return "";
    }

    /**
     * Builds a new timer on each call from the helper's current wait time, after binding
     * txtCountdown, which onCounterFinished and setCountdownText rely on.
     */
    private void setupCountdown() {

        txtCountdown = (TextView) getView().findViewById(R.id.txtCountdown);

        // No wait left: finish at once, which clears the cancel flag so onCounterFinished tracks
        // and reinitialises navigation.
        if (getNavManager().getTourneyHelper().getTourneyWaitTime() <= 0) {
            isCanceled = false;
            onCounterFinished();
            return;
        }

        // One extra second makes the first shown value round up and the full wait fit; e.g. 59400
        // ms becomes 60400 and shows 01:00, then the result is capped at TOURNEY_WAIT_MS.
        waitTime = getNavManager().getTourneyHelper().getTourneyWaitTime() + 1000;
        if (waitTime > TourneyHelper.TOURNEY_WAIT_MS) {
            waitTime = TourneyHelper.TOURNEY_WAIT_MS;
        }
        setCountdownText(waitTime);
        countDownTimer = new CountDownTimer(waitTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCountdownText(millisUntilFinished);
                final float fullCircle = 360f;
                // 15min from ms
                float circleProgress = millisUntilFinished * fullCircle / TourneyHelper.TOURNEY_WAIT_MS;
                countdownCircle.setCircleAnimationProgress(circleProgress);

                // Example: from 10 unpaused ticks the counter hits 0 on the tenth and requests the
                // ad; later ticks skip this block because the counter stays 0.
                if (adsTimeoutSeconds > 0 && !adsTimeoutPaused) {
                    adsTimeoutSeconds--;

                    if (adsTimeoutSeconds == 0)
                        showInterstitialAd();
                }
            }

            @Override
            public void onFinish() {
                // The circle is emptied before finishing because the final tick may not have
                // reached zero.
                countdownCircle.setCircleAnimationProgress(0);
                onCounterFinished();
            }
        };
        countDownTimer.start();
        isCanceled = false;

    }

    /**
     * Requires setupCountdown to have bound txtCountdown; when not cancelled it logs a timer skip
     * and reinitialises navigation.
     */
    protected void onCounterFinished() {
        txtCountdown.setText("00:00");
        if (!isCanceled) {
            trackSkipCooldown("timer", true);
            getNavManager().getNavigation().init();
        }
    }

    private CountDownTimer countDownTimer;

    long waitTime;

    protected TextView txtCountdown;

    protected CustomWebView mButtonWebView;

    /**
     * Passing false only clears the flag and leaves any running timer going.
     */
    protected void cancelTimer(boolean canceled) {
        isCanceled = canceled;
        if (isCanceled && countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    protected void setAdsTimeoutPaused(boolean paused) {
        adsTimeoutPaused = paused;
    }

    /**
     * Does nothing unless the cross-promo feature is on; it returns early when the nav manager is
     * gone or the fragment is detached, since ticks and clicks can arrive late.
     */
    protected void showInterstitialAd() {
        if (Config.enabled(FeatureDef.FT_MH_CROSS_PROMO)) {

            if (getNavManager() == null || isDetached())
                return;

            String adType = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.getCooldown(isTourneyWon()));
            getNavManager().setupInterstitialAd(adType);
        }

    }

    /**
     * Formats remaining time as minutes and leftover seconds; e.g. 125000 ms gives 2 minutes and
     * 125 minus 120 seconds, shown as 02:05, and minutes are not capped at 59.
     */
    protected void setCountdownText(long time) {
        if (isAdded() == false) return;
        txtCountdown.setText(String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        ));
    }

    /**
     * The start request goes out as a NavEvent on the global bus, not through the nav manager
     * directly.
     */
    @Debug.Action
    protected void startNewTourney() {
        GlobalEventBus.get().post(new NavEvent(this, NavDef.Event.tourney_start));
    }


    @Debug.Action
    protected void appStore() {
        getNavManager().showAppStore();
    }

    /**
     * Marks the tournament as won before navigating, so the options screen opens in its winner
     * state.
     */
    @Debug.Action
    protected void cooldownWinner() {
        getNavManager().getTourneyHelper().setTourneyWon(true);
        navigationEvent(NavDef.Event.cooldown_options);
    }

    @Debug.Action
    protected void winATourney() {
        winTourney();
    }

    @Debug.Action
    protected void showWTMap() {
        navigationEvent(NavDef.Event.tourney_flow_wt);
    }

    protected void winTourney() {
    }

    /**
     * Sharing analytics are ignored on the base screen.
     */
    @Override
    protected void trackEvent(EventDefinitions.ActionShare actionShare, EventDefinitions.LabelShare label) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getScreenName() {
        return "Cooldown";
    }

    /**
     * Only remembers the label of an option tried without skipping and forgets it on a skip; it
     * always returns false because nothing is logged here.
     */
    protected boolean trackSkipCooldown(String label, boolean skip) {
        if (skip) {
            mSkipLabel = null;
        } else {
            mSkipLabel = label;
        }
        return false;
    }

}
