/*
 * Shows an app-update reminder whose wording and close button depend on the update stage reported
 * by Nagging. get() builds arguments carrying a counter flag, which setParams reads back.
 * onViewCreated binds the views, wires the close and update buttons to analytics, and shows either
 * the countdown or the close button. On each resume the optional countdown starts first, then
 * applyStage sets the message, close visibility and changelog and reports the screen view. The
 * countdown closes the dialog when it ends, and onPause and onDetach cancel it.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.behaviour.update.Nagging;
import com.solvavex.solitaire.modules.ConfigHandler;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

@SuppressLint("ValidFragment")
public class NaggingFragment extends AnalyticsFragment {
    public static final long COUNT_DOWN_INTERVAL = 1000L;
    public static final long COUNT_DOWN_INTERVAL_REDUCED = 950L;
    /**
     * Length of the visible countdown before the dialog closes itself.
     */
    public static final long WAIT_TIME_MS = 5000L;
    TextView txtCountdown;
    TextView txtMessage;
    WebView txtChangelog;

    private CountDownTimer countDownTimer;

    private Nagging.UpdateStage stage;
    private boolean counterEnabled = false;

    /**
     * The key written here must match the one setParams checks for.
     */
    public static Bundle get(boolean enableCounter){
        Bundle bundle = new Bundle();
        bundle.putBoolean("counter_enabled", enableCounter);
        return bundle;
    }

    @Override
    protected void setParams(Bundle b) {
        super.setParams(b);;
        // Without the key the flag keeps its default of false, so no countdown runs.
        if (b.containsKey("counter_enabled")){
            counterEnabled = b.getBoolean("counter_enabled");
        }
    }

    private Nagging getNaggingBehaviour() {
        return  Nagging.get(getNavManager());
    }

    public boolean isCounterEnabled() {
        return counterEnabled;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtCountdown = findViewById(R.id.txtCountdown, TextView.class);
        txtMessage = findViewById(R.id.txtMessage, TextView.class);
        txtChangelog = findViewById(R.id.webViewChangeLog, WebView.class);

        getView().findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GoogleAnalyticsHandler.trackVersionUpdate(EventDefinitions.LabelNagging.close);
                // The boolean false marks a close action, and the update button below sends true.
                AnalyticsHelper.logEvent("EV_NAGGING", AnalyticsHelper.getNaggingScreenActionParams(false, NaggingFragment.this.getScreenName()));
                onBackPressed();
            }
        });

        getView().findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onUpdate();
                GoogleAnalyticsHandler.trackVersionUpdate(EventDefinitions.LabelNagging.download);
                AnalyticsHelper.logEvent("EV_NAGGING", AnalyticsHelper.getNaggingScreenActionParams(true, NaggingFragment.this.getScreenName()));
            }
        });

        // Initially the countdown and the close button are mutually exclusive; applyStage can
        // later change the close button's visibility again.
        getView().findViewById(R.id.txtCountdown).setVisibility(isCounterEnabled() ? View.VISIBLE : View.GONE );
        getView().findViewById(R.id.btnClose).setVisibility(!isCounterEnabled() ? View.VISIBLE : View.GONE );
    }

    private void applyStage()
    {
        Nagging nag = getNaggingBehaviour();
        if (nag != null) {
            // The stage is computed with the counter flag, so the same app state may yield
            // different stages for the two dialog variants.
            this.stage = nag.getNaggingStage(counterEnabled);

            switch (stage) {
                case NO_UPDATE:
                    // With no update pending the dialog dismisses itself immediately.
                    onBackPressed();
                    break;
                case Stage1:
                    // The Wi-Fi message replaces the layout text only while a Wi-Fi connection
                    // exists; otherwise the layout's default text stays.
                    if (ConnectivityUtils.hasWifiConnection(getNavManager()) && txtMessage != null) {
                        txtMessage.setText(R.string.nagging_use_existing_wifi);
                    }
                    findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                    break;
                case Stage2:
                    txtMessage.setText(R.string.nagging_mandatory);
                    findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                    break;
                case Stage3:
                    txtMessage.setText(R.string.nagging_message_block);
                    // Stage3 removes the close button, leaving the update button as the visible
                    // action.
                    findViewById(R.id.btnClose).setVisibility(View.GONE);
                    break;
            }

            // The changelog and the screen-view report happen only for real update stages.
            if (stage != Nagging.UpdateStage.NO_UPDATE) {
                showChangelog(true);
                nag.onScreenView(ConnectivityUtils.hasWifiConnection(getNavManager()));
            }
        }
    }
    private void showChangelog(boolean ok){
        if (txtChangelog != null) {
            if (ok)
            {
                // Reset so the view is hidden unless HTML is actually obtained and loaded.
                ok = false;


                String html = getChangelog(true);
                if (html != null) {
                    Logger.d(html);
                    txtChangelog.loadData(html, "text/html", "UTF-8");
                    ok = true;
                }
            }

            txtChangelog.setVisibility(ok ? View.VISIBLE : View.GONE);
        }
    }

    private String getChangelog(boolean html) {
        String out = null;
        if(getNavManager() != null)
        {
            ConfigHandler controlHandler = getNavManager().getControlHandler();
            // Any missing handler, missing config object or absent update yields null, which hides
            // the changelog view.
            if (controlHandler != null && controlHandler.getConfigObject() != null && controlHandler.getConfigObject().hasUpdate()){
                String fromVersion = Utils.getAppVersionName(getNavManager());
                // Three-letter language code of the current configuration, e.g. "eng", used
                // together with the installed version to pick the description.
                String locale = getResources().getConfiguration().locale.getISO3Language();
                out = controlHandler.getConfigObject().getDescription(fromVersion, locale, html);
            }
        }
        return out;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nagging_dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only cancelled when the counter is enabled; the next resume creates a fresh timer that
        // starts again from the full time.
        if (isCounterEnabled() && countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCounterEnabled()) {
            setupCountdown();
        }
        applyStage();
    }

    private void setupCountdown()
    {
        txtCountdown = (TextView) getView().findViewById(R.id.txtCountdown);
        // 5,000 + 1,000 = 6,000 ms, so "6" is shown first and the dialog closes roughly six
        // seconds later, when onFinish writes "0".
        long time = WAIT_TIME_MS + COUNT_DOWN_INTERVAL;
        setCountdownText(time);
        countDownTimer = new CountDownTimer(time, COUNT_DOWN_INTERVAL) {
            public void onTick(long millisUntilFinished) {
                setCountdownText(millisUntilFinished);
            }

            public void onFinish() {
                txtCountdown.setText("0");
                onBackPressed();
            }
        };
        countDownTimer.start();
    }

    private void setCountdownText(long time)
    {
        // toSeconds truncates, so 4,980 ms shows "4"; Locale.US keeps the digits ASCII.
        txtCountdown.setText(String.format(Locale.US, "%d", TimeUnit.MILLISECONDS.toSeconds(time)));
    }

    public void onUpdate()
    {
        getNavManager().showAppStore();
    }

    @Override
    public String getScreenName() {
        // Yields "Nagging" or "Naggingcounter", separating the two variants in analytics.
        return "Nagging" + (counterEnabled ? "counter" : "");
    }
}
