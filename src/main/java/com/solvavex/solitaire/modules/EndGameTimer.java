/*
 * Holds the end-game countdown and broadcasts its progress on the global event bus. initTimer
 * builds a PausableTimer that ticks every 500 ms, posting a TimerEvent with the remaining
 * milliseconds on each tick and a final event with 0 on finish. onDestroy cancels the timer and
 * drops it.
 */
package com.solvavex.solitaire.modules;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.PausableTimer;
import com.solvavex.solitaire.events.TimerEvent;

public class EndGameTimer implements IModule  {

    PausableTimer mTimer;

    public void setTimer(PausableTimer timer){
        mTimer = timer;
    }

    public PausableTimer getTimer(){
        return mTimer;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        if(mTimer!=null)
            mTimer.cancel();

        mTimer = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isGlobal() {
        return true;
    }

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Replaces the held timer; the events carry this module as their source.
     */
    public void initTimer(long timeMilis) {
        PausableTimer timer = new PausableTimer(timeMilis, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                TimerEvent remaining = new TimerEvent(EndGameTimer.this, millisUntilFinished);
                GlobalEventBus.get().post(remaining);
            }

            @Override
            public void onFinish() {
                GlobalEventBus.get().post(new TimerEvent(EndGameTimer.this, 0));

            }
        };

        setTimer(timer);
    }
}
