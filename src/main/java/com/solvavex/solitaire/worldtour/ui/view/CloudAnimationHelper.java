/*
 * Starts an endless, linear 30-second horizontal slide of a view by half its measured width: a
 * positive direction moves it from 0 to minus half (leftward), any other value from minus half
 * back to 0 (rightward).
 */
package com.solvavex.solitaire.worldtour.ui.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.concurrent.TimeUnit;

public class CloudAnimationHelper {
    private static final long CLOUDS_TRANSLATION_ANIM_DURATION_MS = TimeUnit.SECONDS.toMillis(30);

    public static void animateClouds(View cloudView, int direction) {
        // Integer division: a strip measured at 2160 pixels moves 1080 per cycle, and an
        // unmeasured view with width 0 does not move.
        Animation waveAnimation = new TranslateAnimation(-cloudView.getMeasuredWidth()/2, 0, 0, 0);
        if(direction > 0){
            waveAnimation = new TranslateAnimation(0, -cloudView.getMeasuredWidth()/2, 0, 0);
        }
        waveAnimation.setInterpolator(new LinearInterpolator());
        waveAnimation.setRepeatCount(Animation.INFINITE);//Repeat animation infinitely
        waveAnimation.setDuration(CLOUDS_TRANSLATION_ANIM_DURATION_MS);
        cloudView.startAnimation(waveAnimation);
    }
}
