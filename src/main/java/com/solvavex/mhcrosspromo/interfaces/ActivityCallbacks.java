/*
 * Declares hooks for five Activity lifecycle steps, each receiving the activity concerned.
 */
package com.solvavex.mhcrosspromo.interfaces;

import android.app.Activity;

/**
 * Activity lifecycle callbacks
 */
public interface ActivityCallbacks {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
