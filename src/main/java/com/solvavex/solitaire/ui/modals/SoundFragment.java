/*
 * Shows a volume dialog over the screen: a 0–15 slider mapped to the sound manager's 0–1 volume,
 * an on/off icon and a close button. onCreateView positions the dialog card using the topMargin
 * argument (centred at portrait width in landscape) and turns taps outside the card into a close.
 * onActivityCreated, which runs after the views are looked up, loads the current volume from the
 * nav manager's sound manager. The chosen volume is applied only when the finger lifts off the
 * slider, which also plays a preview sound and posts SoundChangedEvent.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.events.SoundChangedEvent;
import com.solvavex.solitaire.sounds.SoundPoolManager;
import com.solvavex.solitaire.ui.BaseFragment;

public class SoundFragment extends BaseFragment {

    private SoundPoolManager mSoundPoolManager;

    private ImageView volumeIcon;
    private SeekBar volumeSeekBar;

    private float currentVolume;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sound_slider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        // getArguments must be set, and a missing topMargin means 0.
        int topMargin = b.getInt("topMargin", 0);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View soundDialog = v.findViewById(R.id.soundFragmentLayoutPositioning);
        // In landscape the card takes the portrait screen width, is centred, and ignores the
        // margin.
        if (Utils.isLandscape(v.getContext())) {
            lp.width = Utils.getPortraitWidthPixels(v.getContext());
            lp.gravity = Gravity.CENTER;
            topMargin = 0;
        }

        lp.topMargin = topMargin;
        // This empty listener consumes taps on the card so they do not fall through to the root's
        // close listener below.
        soundDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mock, so we don't pass the click
            }
        });
        soundDialog.setLayoutParams(lp);

        // A tap anywhere outside the card closes the dialog.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return v;
    }

    /**
     * Always consumes back, and hides the dialog through the nav manager when one is present.
     */
    @Override
    public boolean onBackPressed() {
        if (getNavManager() != null) {
            getNavManager().hideDialogFragment();
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        final View btnClose = findViewById(R.id.btnClose);

        volumeIcon = (ImageView) findViewById(R.id.icon_sound_on);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekBar_volume);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSoundPoolManager = getNavManager().getSoundManager();

        float vol = mSoundPoolManager.getVolume();
        // The float volume is scaled and truncated to a slider step: volume 0.5 gives 7.5, cast to
        // progress 7, and 1.0 gives 15.
        volumeSeekBar.setProgress((int) (vol * 15));
        volumeSeekBar.setMax(15);

        if (vol == 0) {
            volumeIcon.setImageResource(R.drawable.icon_sound_off);
        } else {
            volumeIcon.setImageResource(R.drawable.icon_sound_on);
        }

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the icon follows the slider, switching to off at 0. The
                // volume itself is applied in onStopTrackingTouch.
                if(progress==0){
                    currentVolume=progress;
                    volumeIcon.setImageResource(R.drawable.icon_sound_off);
                } else{
                    volumeIcon.setImageResource(R.drawable.icon_sound_on);
                    currentVolume=progress;
             }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converts the step back to a float volume: progress 7 gives 7/15 ≈ 0.47. The shuffle
            // sound then previews the new level, and the event tells bus listeners the sound
            // setting changed.
            mSoundPoolManager.setVolume(seekBar.getProgress() / 15f);
            mSoundPoolManager.playSoundByName("cards_shuffle_mono");
            GlobalEventBus.get().post(new SoundChangedEvent(true));
        }
    });
}
}
