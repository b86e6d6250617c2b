/*
 * Decides whether to nag about an app update, using an update configuration from the activity's
 * control handler together with view counts stored locally. Each screen view with a positive
 * elapsed-day count is recorded in Stats and saved as JSON under "stats" in the preferences file.
 * getNaggingStage passes the installed version, elapsed days, that day's Wi-Fi views and the
 * connection state to Update.getStage. Once the installed version has reached the release version,
 * checkUpdateWasPerformed reports session and view totals and then wipes the preferences file.
 */
package com.solvavex.solitaire.behaviour.update;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.cdn.pojo.Config;
import com.solvavex.solitaire.cdn.pojo.Update;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.ui.MainActivity;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

public class NaggingCDN extends Nagging {


    protected static final String PREF_STATS = "stats";
    /**
     * Loaded from preferences in the constructor and changed in place by onScreenView before each
     * save.
     */
    protected Stats mStats;

    protected NaggingCDN(MainActivity activity) {
        super(activity);
        mStats = getSavedStats();
    }

    /**
     * Returns null when there is no activity, no control handler, no config object, or a config
     * without an update. Callers therefore only need a single null check.
     */
    private Config getControlObject() {
        final MainActivity activity = getActivity();
        Config config = activity == null ? null : (activity.getControlHandler() != null ? activity.getControlHandler().getConfigObject() : null);
        config = config == null || !config.hasUpdate() ? null : config;
        return config;
    }

    /**
     * Returns true only if the activity exists, the base restriction does not apply, a control
     * handler exists, its config has an update, and the stage is not NO_UPDATE. Each failed check
     * logs its reason and returns false.
     */
    @Override
    public boolean canShowNagging(boolean isFirstPage) {
        boolean canShowNagging = false;
        if (getActivity() != null) {
            if (!hasRestriction(isFirstPage)) {
                final ConfigHandler ch = getActivity().getControlHandler();
                if (ch == null) {
                    Logger.d(" no control handler, don't show");
                } else {
                    Config config = ch.getConfigObject();
                    if (config.hasUpdate()) {
                        final UpdateStage updateStage = getNaggingStage(isFirstPage);
                        if(updateStage!=UpdateStage.NO_UPDATE) {
                            canShowNagging = true;
                        } else {
                            Logger.d(" Stage not defined, don't show");
                        }
                    } else {
                        Logger.d(" no update, don't show");
                    }
                }
            } else {
                Logger.d(" base restriction, don't show");
            }
        }
        return canShowNagging;
    }

    @Override
    public UpdateStage getNaggingStage(boolean isFirstPage) {
        final UpdateStage stage;
        final Config c = getControlObject();
        if (c == null) {
            stage = UpdateStage.NO_UPDATE;
        } else {
            final Update update = c.getUpdate();
            if (update.hasNewerVersion(Utils.getAppVersionName(getActivity()))) {
                int elapsedDays = c.getElapsedDays();
                int views;
                boolean isWifiConnected = ConnectivityUtils.hasWifiConnection(getActivity());

                // The view count is always the Wi-Fi count for the current elapsed day, because
                // true is passed; the live connection state is passed on separately.
                views = getViews(elapsedDays, true);
                stage = update.getStage(Utils.getAppVersionName(getActivity()), elapsedDays, views, isWifiConnected, !isFirstPage);
                Logger.d("stage " + stage);
            } else {
                Logger.d("App is up to date");
                stage = UpdateStage.NO_UPDATE;
            }
        }
        return stage;
    }

    private int getViews(long elapsedDays, boolean onWifi) {
        return mStats.getViews(elapsedDays, onWifi);
    }

    /**
     * Starts with empty Stats when nothing is stored. If the stored JSON fails to parse, the
     * exception is logged and empty Stats are used, so a bad entry never blocks startup.
     */
    private Stats getSavedStats() {
        final String json = getSharedPrefs().getString(PREF_STATS, "");
        Stats stats;
        if (TextUtils.isEmpty(json)) {
            stats = new Stats();
        } else {
            try {
                stats = new GsonBuilder().create().fromJson(json, Stats.class);
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
                stats = new Stats();
            }
        }
        return stats;
    }

    @Override
    public void onScreenView(boolean onWifi) {
        final Config c = getControlObject();
        if (c != null) {
            final int days = c.getElapsedDays();
            // Views are recorded only when elapsed days is above zero, so day 0 is never counted.
            if (days > 0) {
                mStats.onView(days, onWifi, c.getUpdate().getReleaseVersion());
                saveStats(mStats);
            }
        }
    }

    private void saveStats(Stats stats) {
        final String json = new GsonBuilder().create().toJson(stats);
        getSharedPrefs().edit().putString(PREF_STATS, json).apply();
    }

    @Override
    public void checkUpdateWasPerformed() {
        super.checkUpdateWasPerformed();
        final Config c = getControlObject();
        // Reports only when the installed version is newer than or equal to the update's release
        // version. In every other case the method returns early and the stats are kept.
        if (c != null && c.hasUpdate() && Utils.isNewerOrEqual(Utils.getAppVersionName(getContext()), c.getUpdate().getReleaseVersion())) {
            GoogleAnalyticsHandler.trackAppUpdateSessions(c.getUpdate().getReleaseVersion(), mStats.getSessions());
            GoogleAnalyticsHandler.trackAppUpdateTotalViewsWifi(c.getUpdate().getReleaseVersion(), mStats.getViews(true));
            GoogleAnalyticsHandler.trackAppUpdateTotalViewsNonWifi(c.getUpdate().getReleaseVersion(), mStats.getViews(false));
        } else {
            return;
        }
        clearStats();
    }

    private void clearStats() {
        // clear() wipes every key in this preferences file, not just the stats entry.
        getSharedPrefs().edit().clear().apply();
    }
}
