/*
 * Measures wall-clock time since start() minus the time spent between onPause and the following
 * onResume. mStartPauseMilis is zero when not paused, so onResume without a prior onPause adds
 * nothing.
 */
package com.solvavex.android.util;

public class ForegroundTimeTracker {

    private long mStartMilis;
    private long mPauseTime;
    private long mStartPauseMilis;

    public ForegroundTimeTracker() {
        start();
    }

    public void start() {
        mStartMilis = System.currentTimeMillis();
        mPauseTime = 0;
    }

    public void onPause() {
        mStartPauseMilis = System.currentTimeMillis();
    }

    public void onResume() {
        mPauseTime += (mStartPauseMilis > 0 ? (System.currentTimeMillis() - mStartPauseMilis) : 0);
        mStartPauseMilis = 0;
    }

    public long getElapsedTimeMs() {
        return System.currentTimeMillis() - mStartMilis - mPauseTime;
    }
}
