/*
 * Checks the app's store listing for its published version, keeps that version in shared
 * preferences and opens the store page. checkUpdatedVersion runs an OutdatedRequest on a
 * GenericTask. Its execute calls requestVersion, which fetches the listing with Jsoup, reads the
 * version element's text and compares it with the running version. The OutdatedResponse is then
 * posted as an UpdateAvailableEvent on the global event bus. updateLiveVersion stores the version
 * from such a response, and isOutdated and canShowNagging compare only that stored value, so they
 * can return true only after updateLiveVersion has stored an outdated version.
 */
package com.solvavex.solitaire.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.async.AsyncCallback;
import com.solvavex.async.AsyncRequest;
import com.solvavex.async.AsyncResponse;
import com.solvavex.async.GenericTask;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.solitaire.events.UpdateAvailableEvent;
import com.solvavex.solitaire.ui.RequestCode;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

import org.jsoup.Jsoup;

public class GooglePlayStoreHelper {

    /**
     * Sixteen seconds, passed to the Jsoup connection timeout in requestVersion.
     */
    public static final int TIMEOUT_MS = 16 * 1000;
    public static final String URL_BASE_PLAY_STORE = "https://play.google.com/store/apps/details?id=";
    public static final String SUFFIX_EN = "&hl=en";
    public static final String HTML_VERSION_TAG = "div[itemprop=softwareVersion]";
    /**
     * Passed as orJustDifferent, so a store version that merely differs, without passing the newer
     * check, yields ERROR rather than OUTDATED.
     */
    public static final boolean APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED = false;

    /**
     * Result of one store check; when the fetch fails the version is the empty string and the
     * status is ERROR.
     */
    static class OutdatedResponse extends AsyncResponse {

        private AppStatus mStatus;
        private String mAppVersion;

        public OutdatedResponse(AppStatus status, String appVersion) {

            mStatus = status;
            mAppVersion = appVersion;
        }

        public AppStatus getStatus() {
            return mStatus;
        }

        public void setStatus(AppStatus mStatus) {
            this.mStatus = mStatus;
        }

        public String getAppVersion() {
            return mAppVersion;
        }

        public void setAppVersion(String mAppVersion) {
            this.mAppVersion = mAppVersion;
        }


    }

    /**
     * For package "a.b" with english true this gives the base URL + "a.b&hl=en"; requestVersion
     * passes false, so no language suffix is added.
     */
    private static String getAppUrl(String packageName, boolean english) {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(URL_BASE_PLAY_STORE);
        buffer.append(packageName);
        if (english) {
            buffer.append(SUFFIX_EN);
        }
        return buffer.toString();
    }

    /**
     * An empty stored value makes isVersionNewer return ERROR, so isOutdated reports false until a
     * new version is stored.
     */
    public static void clearLiveVersion(Context context) {
        setLiveVersion(context, "");
    }

    /**
     * sender must be an OutdatedResponse or the cast throws; the status is recomputed against the
     * installed version rather than taken from the response, and anything but OUTDATED clears the
     * stored value.
     */
    public static void updateLiveVersion(Context context, Object sender) {
        OutdatedResponse resp = (OutdatedResponse) sender;
        AppStatus status = isVersionNewer(resp.getAppVersion(), Utils.getAppVersionName(context), APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED);
        if (status == AppStatus.OUTDATED) {
            setLiveVersion(context, resp.getAppVersion());
        } else {
            clearLiveVersion(context);
        }
    }

    public static final String PREFS_GOOGLE_PLAY = "prefs_app_version";
    public static final String PREF_APP_VERSION_LIVE = "app_version_live";

    private static void setLiveVersion(Context context, String appVersion) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_GOOGLE_PLAY, Context.MODE_PRIVATE);
        sp.edit().putString(PREF_APP_VERSION_LIVE, appVersion).apply();
    }

    /**
     * Returns the empty string when nothing has been stored yet.
     */
    private static String getLiveAppVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_GOOGLE_PLAY, Context.MODE_PRIVATE);
        return sp.getString(PREF_APP_VERSION_LIVE, "");
    }

    public static boolean canShowNagging(Context context) {
        // The conditions are evaluated in order and stop at the first false one; none of them
        // makes a network request, the last only reads the stored version.
        return ReleaseConfig.isPlay() && ConnectivityUtils.hasNetworkConnection(context) && isOutdated(context);
    }

    public static boolean isOutdated(Context context) {
        final String thisVersion = Utils.getAppVersionName(context);
        final String savedVersion = getLiveAppVersion(context);
        AppStatus status = isVersionNewer(savedVersion, thisVersion, APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED);
        Logger.d("isOutdated " + status + " current = " + thisVersion + " playStore " + savedVersion);
        return status == AppStatus.OUTDATED;
    }

    /**
     * Null or empty input on either side gives ERROR; text that is equal after trimming, such as "
     * 1.2 " and "1.2", gives UP_TO_DATE; otherwise OUTDATED needs the Utils check on (thisVersion,
     * liveVersion) or orJustDifferent.
     */
    private static AppStatus isVersionNewer(String liveVersion, String thisVersion, boolean orJustDifferent) {

        //Check for null or empty values
        if (liveVersion == null || thisVersion == null || liveVersion.isEmpty() || thisVersion.isEmpty()) {
            return AppStatus.ERROR;
        }

        if (liveVersion.trim().equals(thisVersion.trim())) {
            return AppStatus.UP_TO_DATE;
        }

        if (Utils.isVersionNewer(thisVersion, liveVersion) || orJustDifferent) {
            return AppStatus.OUTDATED;
        } else {  //local version is newer
            return AppStatus.ERROR;
        }


    }

    /**
     * Blocking network call; it is run off the caller's thread through OutdatedRequest and
     * GenericTask.
     */
    private static OutdatedResponse requestVersion(String packageName, String thisVersion) {

        final String url = getAppUrl(packageName, false);

        try {
            // When no element matches the selector, first() returns null and ownText throws; that
            // case, a timeout and I/O errors all end in the catch below.
            final String newVersion = Jsoup.connect(url).timeout(TIMEOUT_MS)
                    .userAgent(
                            "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .get().select(HTML_VERSION_TAG).first().ownText();


            return new OutdatedResponse(
                    isVersionNewer(newVersion, thisVersion, APP_STORE_VERSION_OLDER_COUNTS_AS_OUTDATED),
                    newVersion);

        } catch (Exception e) {
            e.printStackTrace();
            // The empty version passed here means updateLiveVersion would clear the stored value
            // for this response.
            return new OutdatedResponse(AppStatus.ERROR, "");
        }
    }

    public static enum AppStatus {
        UP_TO_DATE,
        OUTDATED,
        ERROR
    }


    /**
     * The response is only posted, not stored; the stored version changes only when a response is
     * passed to updateLiveVersion, and a null response posts nothing.
     */
    public static void checkUpdatedVersion(
            String packageName, String thisVersion) {
        new GenericTask<>(new AsyncCallback<OutdatedResponse>() {
            @Override
            public void onFinish(OutdatedResponse response) {
                if (response != null) {
                    Logger.d("checkOutdatedApp " + response.getStatus());
                    GlobalEventBus.get().post(new UpdateAvailableEvent(response));

                }
            }

        }).execute(new OutdatedRequest(packageName, thisVersion));

    }

    /**
     * Carries the package name and running version to the background task, which calls execute to
     * produce the response.
     */
    static class OutdatedRequest implements AsyncRequest<OutdatedResponse> {

        String packageName, thisVersion;

        public OutdatedRequest(String packageName, String thisVersion) {
            this.packageName = packageName;
            this.thisVersion = thisVersion;
        }

        @Override
        public OutdatedResponse execute() {
            final OutdatedResponse result = requestVersion(packageName, thisVersion);
            return result;
        }
    }

    /**
     * Amazon builds try the amzn scheme and fall back to the Amazon web URL if starting the
     * activity throws; other builds try the market scheme and fall back to the Play web URL. Each
     * start uses the rate-app request code, so the result returns to act's onActivityResult, and
     * an exception from the fallback start is not caught.
     */
    public static void goToAppStore(final Activity act, String packageName) {
        String marketAddress;
        if (ReleaseConfig.isAmazon()) {
            marketAddress = "amzn://apps/android?p=";
            try {
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(marketAddress + packageName)), RequestCode.REQUEST_CODE_RATE_APP.get());
            } catch (Exception e) {
                marketAddress = "http://www.amazon.com/gp/mas/dl/android?p=";
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(marketAddress + packageName)), RequestCode.REQUEST_CODE_RATE_APP.get());
            }
        } else {
            try {
                marketAddress = "market://details?id=";
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(marketAddress + packageName)), RequestCode.REQUEST_CODE_RATE_APP.get());
            } catch (Exception e) {
                marketAddress = URL_BASE_PLAY_STORE;
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(marketAddress + packageName)), RequestCode.REQUEST_CODE_RATE_APP.get());
            }
        }
    }

    /**
     * Opens the store page for the calling activity's own package.
     */
    public static void goToAppStore(final Activity act) {
        goToAppStore(act, act.getPackageName());
    }
}
