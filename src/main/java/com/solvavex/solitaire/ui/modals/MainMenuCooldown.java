/*
 * Runs a fifteen-minute countdown shown both as MM:SS text and as a circle whose arc shrinks with
 * the time left. onCreateView binds the circle and buttons and logs a device id. onResume calls
 * setupCountdown, which cancels any timer still held in the field, builds a new one and starts it.
 * Each tick updates the text and the circle, and finishing writes 00:00 and empties the circle.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.android.util.IDManager;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.views.MainMenuCooldownCircle;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class MainMenuCooldown extends BaseFragment {

    TextView txtCountdown;
    private CountDownTimer countDownTimer;

    MainMenuCooldownCircle countdownCircle;

    View btnCooldownStartTourney;
    ImageView btnCloseCooldownModal;
    private IDManager idManager;

    @Override
    protected int getLayoutId() {
        return R.layout.main_menu_cooldown;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        countdownCircle = (MainMenuCooldownCircle) v.findViewById(R.id.countdownCircle);
        btnCooldownStartTourney = v.findViewById(R.id.btnStartTourney);
        btnCooldownStartTourney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnCloseCooldownModal = (ImageView) v.findViewById(R.id.btnClose);
        btnCloseCooldownModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        idManager = new IDManager(getNavManager());
        // The id is fetched with the FALLBACK strategy and is only written to the debug log here.
        String deviceId = idManager.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        Logger.d("Device id is " + deviceId);

        return v;
    }
    private void setResources() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back to the screen restarts the countdown from
        // the full fifteen minutes rather than continuing it.
        setupCountdown();
    }

    private void setupCountdown() {
        // Looked up here instead of in onCreateView, so it relies on getView() already being
        // non-null when onResume runs.
        txtCountdown = (TextView) getView().findViewById(R.id.txtCountdown);
        // 1000 ms × 60 × 15 = 900,000 ms, i.e. fifteen minutes.
        long time = 1000 * 60 * 15;
        // Cancelling the previous timer keeps two timers from writing to the same views after
        // repeated resumes.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }

        // Shows the full time ("15:00") right away so the text is filled before the timer starts
        // ticking.
        setCountdownText(time);
        countDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                setCountdownText(millisUntilFinished);
                // The arc is proportional to the fraction left: 450,000 ms of 900,000 gives 360 ×
                // 0.5 = 180 degrees. The float cast avoids integer division, which would yield 0
                // for every tick.
                countdownCircle.setCircleAnimationProgress(360*(millisUntilFinished/(float)time));
            }

            public void onFinish() {
                onCounterFinished();
                countdownCircle.setCircleAnimationProgress(0);
            }
        };
        countDownTimer.start();
    }

    protected void setCountdownText(long time) {
        // Ticks can arrive after the fragment is detached, so text is only written while it is
        // added.
        if (!isAdded()) {
            return;
        }

        // Whole minutes, then total seconds minus those minutes' seconds: 754,000 ms gives 12 and
        // 754 − 720 = 34, shown as "12:34".
        txtCountdown.setText(String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
        ));
    }

    protected void onCounterFinished() {
        // Written explicitly because the last tick can leave a non-zero value such as "00:01" on
        // screen.
        txtCountdown.setText("00:00");
    }
}
