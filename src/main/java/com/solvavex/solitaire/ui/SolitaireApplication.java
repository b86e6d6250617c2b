/*
 * Owns the one ModuleManager that activities share. getModuleManager creates it lazily,
 * initModuleManager creates it explicitly, and releaseModuleManager tears it down, after which the
 * next get builds a new one. The class also keeps app-wide started and foreground flags that
 * callers set. On create it starts Crashlytics through Fabric and Google Analytics, reports any
 * analytics setup failure to Crashlytics instead of throwing, and disables the drawer.
 */
package com.solvavex.solitaire.ui;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.modules.ModuleManager;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.evo.EvoApp;
import net.zenvevik.evo.drawer.EvoDrawer;

public class SolitaireApplication extends EvoApp {


    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    boolean appStarted = false;

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private ModuleManager mManager;
    private boolean foreground;

    public SolitaireApplication()
    {
        super();
    }

    /**
     * Calls onDestroy(true) on the manager before dropping it. A repeat call does nothing because
     * the field is already null.
     */
    public void releaseModuleManager()
    {

        if (mManager != null)
        {
            mManager.onDestroy(true);
            mManager = null;
        }
    }


    /**
     * Always creates and initialises a new manager with this application, replacing whatever the
     * field held.
     */
    public void initModuleManager()
    {
        mManager = new ModuleManager();
        mManager.init(this);
    }

    public void setForeground(boolean foreground)
    {
        this.foreground = foreground;
    }

    public boolean isForeground()
    {
        return foreground;
    }

    /**
     * Never returns null, because a missing manager is rebuilt here.
     */
    public ModuleManager getModuleManager()
    {
        if (mManager == null)
        {
            initModuleManager();
        }
        return mManager;
    }


    public boolean isAppStarted()
    {
        return appStarted;
    }

    public void setAppStarted(boolean appStarted)
    {
        this.appStarted = appStarted;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Crashlytics is started before the analytics setup so that a failure there can be
        // reported through it.
        Fabric.with(this, new Crashlytics());
        Logger.d(" onCreate");
        try
        {
            // 0 is the verbose analytics log level
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
            GoogleAnalyticsHandler.init(this);
        }
        catch (Exception e)
        {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        EvoDrawer.get(this).setEnabled(false);




    }
    @Override
    public void onTerminate() {
        net.zenvevik.core.utils.Logger.d("onTerminate()");
        super.onTerminate();
        GoogleAnalyticsHandler.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
