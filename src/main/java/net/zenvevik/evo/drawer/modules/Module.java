/*
 * Base for drawer modules: a view wrapper that keeps the owning Application from construction and
 * the current Activity as it changes. Subclasses supply a name and a refresh step, and may react
 * to activity changes through a hook.
 */
package net.zenvevik.evo.drawer.modules;

import android.app.Activity;
import android.app.Application;

import net.zenvevik.evo.drawer.EvoDrawer;
import net.zenvevik.evo.utility.ViewWrapper;

public abstract class Module extends ViewWrapper {
    private Application application;
    protected Activity activity;

    protected Module(Application application) {
        super();
        this.application = application;
    }

    /**
     * Name of the module.
     *
     * @return name
     */
    public abstract String getName();

    /**
     * Updating data on the screen.
     */
    public abstract void onRefresh();

    /**
     * Reference to parent application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Reference to the parent drawer.
     */
    public EvoDrawer getDrawer() {
        // Looks the drawer up from the application on every call instead of storing a reference.
        return EvoDrawer.get(application);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // The hook runs after the field is set, so overrides also see the new activity through
        // getActivity().
        onActivityChanged(activity);
    }

    protected void onActivityChanged(Activity activity) {
    }
}
