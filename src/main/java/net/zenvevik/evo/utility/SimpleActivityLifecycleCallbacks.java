/*
 * Gives every ActivityLifecycleCallbacks method an empty body, so a subclass such as
 * SocketActivityHierarchyServer overrides just the events it reacts to.
 */
package net.zenvevik.evo.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * {@link Application.ActivityLifecycleCallbacks} that do nothing; override only the ones you need.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    /**
     * Nothing is written to outState here, so the saved state stays as the activity left it.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
