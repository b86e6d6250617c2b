/*
 * Application entry point that creates the debug drawer singleton when the process starts. On Ice
 * Cream Sandwich or newer it then registers an app-info section globally and adds UI, feedback and
 * system modules to the drawer.
 */
package net.zenvevik.evo;

import android.app.Application;
import android.content.Context;

import net.zenvevik.core.utils.Platform;
import net.zenvevik.evo.drawer.EvoDrawer;
import net.zenvevik.evo.drawer.modules.builtin.FeedbackModule;
import net.zenvevik.evo.drawer.modules.builtin.SystemModule;
import net.zenvevik.evo.drawer.modules.builtin.UiModule;
import net.zenvevik.evo.drawer.sections.builtin.AppInfoSection;

public class EvoApp extends Application {
    public static EvoApp get(Context context) {
        return (EvoApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setupDrawer(this);
    }

    /**
     * Each call to init replaces the drawer singleton, so calling this again discards any modules
     * or registrations that were added to the earlier drawer.
     */
    public static void setupDrawer(Application mApplication) {
        EvoDrawer debugDrawer = EvoDrawer.init(mApplication);

        if (Platform.isIcsOrNewer()) {
            debugDrawer.registerGlobal(new AppInfoSection());
            debugDrawer.addModule(new UiModule(mApplication));
            debugDrawer.addModule(new FeedbackModule(mApplication));
            debugDrawer.addModule(new SystemModule(mApplication));
        }
    }
}
