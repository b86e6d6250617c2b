package com.solvavex.android.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class PausableTimer {
    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval;

    private long mMillisLeft;

    /**
     * Total duration of the countdown in millis
     */
    private final long mMillisInFuture;
    private long mStopTimeInFuture;

    private static final int MSG = 1;

    // handles counting down
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            synchronized (PausableTimer.this) {
                mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (mMillisLeft <= 0) {
                    onFinish();
                } else if (mMillisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), mMillisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(mMillisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                    
                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    if (mMillisLeft > 0) {
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };

    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
	public PausableTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mMillisLeft = millisInFuture;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        synchronized (this) {
            mMillisLeft = 0;
            mHandler.removeMessages(MSG);
        }
    }
    
    public final void pause() {
        synchronized (this) {
            if (mHandler.hasMessages(MSG)) {
                mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            }
            mHandler.removeMessages(MSG);
        }
    }

    /**
     * Start the countdown.
     */
    public final synchronized PausableTimer start() {
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
        	mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        	mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }
    
    public final synchronized PausableTimer resume() {
    	if (mMillisLeft <= 0) {
            onFinish();
        } else {
        	mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
        	mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }
    
    public boolean isRunning(){
    	return mMillisLeft > 0;
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

	public long getRemaining() {
		return mMillisLeft;
	}

}
