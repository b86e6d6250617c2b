/*
 * Reads the generated BuildConfig.DEBUG flag through reflection and caches the answer in a static
 * field. It also sets window flags that wake the screen and show an activity over the lock screen.
 */
package net.zenvevik.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DevUtils {

    /**
     * Null until the first isDebugBuild call, then the cached answer, including the false fallback
     * after a failed lookup.
     */
    private static Boolean debugBuild = null;

    /**
     * Uses BuildConfig to check if we are building a debug build or a release build.
     */
    public static boolean isDebugBuild(Context context) {
        if (debugBuild != null) return debugBuild;

        try {
            // The class is looked up under the runtime package name, so if BuildConfig sits in
            // another package the lookup fails and the result is false.
            Class buildConfigClass = Class.forName(context.getPackageName() + ".BuildConfig");

            Field debugField = buildConfigClass.getDeclaredField("DEBUG");
            debugField.setAccessible(true);
            // The boxed field value is compared with Boolean.TRUE, so a non-Boolean value counts
            // as false.
            debugBuild = debugField.get(null).equals(true);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            Logger.v(e);
            debugBuild = false;
        }

        return debugBuild;
    }

    public static void turnScreenOn(Activity activity) {
        turnScreenOn(activity, false);
    }

    public static void turnScreenOn(Activity activity, boolean keepOn) {
        Window win = activity.getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (keepOn) {
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
