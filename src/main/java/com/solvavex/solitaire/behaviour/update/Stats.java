/*
 * Records screen views per elapsed-day number, separately for Wi-Fi and non-Wi-Fi. It is
 * serialized to JSON with Gson, so its field names are the stored format. onView adds or updates
 * the entry for a day. When a new day follows the previous entry directly, onView also reports
 * that entry's daily counts to GoogleAnalyticsHandler. The getters read one day's counts, totals
 * summed over all days, or the number of day entries.
 */
package com.solvavex.solitaire.behaviour.update;

import android.text.TextUtils;

import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;

import java.util.List;
import java.util.ArrayList;

class Stats {
    /**
     * Stays null until the first view, both when newly created and when restored from JSON without
     * entries, so every reader checks for null.
     */
    List<ViewStats> viewStatsList;

    /**
     * Returns the views count for a specific day.
     */
    public int getViews(long daysCount, boolean wifi) {
        // Stops at the first entry for that day. An unknown day or a null list gives 0.
        int viewsCount = 0;
        if (viewStatsList != null) {
            for (ViewStats viewStats : viewStatsList) {
                if (viewStats.days == daysCount) {
                    if (wifi) {
                        viewsCount = viewStats.viewsWifiToday;
                    } else {
                        viewsCount = viewStats.viewsNoWifiToday;
                    }
                    break;
                }
            }
        }
        return viewsCount;
    }

    /**
     * Sums the total counters of every day entry for the chosen connection type.
     */
    public int getViews(boolean wifi) {
        int viewsCount = 0;
        if (viewStatsList != null) {
            for (ViewStats viewStats : viewStatsList) {
                if (wifi) {
                    viewsCount += viewStats.viewsWifiTotal;
                } else {
                    viewsCount += viewStats.viewsNoWifiTotal;
                }
            }
        }
        return viewsCount;
    }


    public void onView(int elapsedDays, boolean onWifi, final String releaseVersion) {
        if (viewStatsList == null) {
            viewStatsList = new ArrayList<>();
        }
        boolean wasRecorded = false;
        // There is no break, so if several entries share a day, each of them is incremented.
        for (ViewStats viewStats : viewStatsList) {
            if (viewStats.days == elapsedDays) {
                wasRecorded = true;
                viewStats.onView(onWifi);
            }
        }
        if (!wasRecorded) {
            ViewStats viewStats = new ViewStats();
            viewStats.days = elapsedDays;
            viewStats.onView(onWifi);

            // record the previous days stats if it exists.
            if (viewStatsList.size() > 0 && !TextUtils.isEmpty(releaseVersion)) {
                final ViewStats previousViewStat = viewStatsList.get(viewStatsList.size() - 1);
                // Reports only when the last entry is exactly the day before. With entries for
                // days 3 and then 4, day 3's counts are sent; a jump from day 3 to day 5 sends
                // nothing.
                if (previousViewStat.days == elapsedDays - 1) {
                    GoogleAnalyticsHandler.trackUpdateViewsWifi(releaseVersion, previousViewStat.viewsWifiToday);
                    GoogleAnalyticsHandler.trackUpdateViewsNonWifi(releaseVersion, previousViewStat.viewsNoWifiToday);
                }
            }

            viewStatsList.add(viewStats);
        }
    }

    /**
     * Counts day entries, so several views on the same day add just one.
     */
    public int getSessions() {
        return viewStatsList == null ? 0 : viewStatsList.size();
    }


    class ViewStats {
        int days;

        int viewsWifiToday;
        int viewsNoWifiToday;

        int viewsWifiTotal;
        int viewsNoWifiTotal;

        /**
         * Raises both the today counter and the total counter for the chosen connection, so both
         * move together.
         */
        public void onView(boolean onWifi) {
            if (onWifi) {
                viewsWifiToday++;
                viewsWifiTotal++;
            } else {
                viewsNoWifiToday++;
                viewsNoWifiTotal++;
            }
        }
    }
}
