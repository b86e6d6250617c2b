/*
 * Wakes the screen and shows an activity's window over the lock screen, but only when
 * isInDebugMode is true; since it returns false, turnScreenOn adds no flags.
 */
package net.zenvevik.android.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class DevelopmentUtils {

    public static boolean isInDebugMode() {
        return false;
    }

    public static void turnScreenOn(Activity activity, boolean keepOn) {
        if (isInDebugMode()) {
            Window win = activity.getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            // Keeping the screen on is a separate, optional flag, so callers can wake the screen
            // without holding it lit.
            if (keepOn) {
                win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

}
