/*
 * Static helpers used across the app, with no state kept between calls. Dotted version strings are
 * compared numerically part by part after any "-dev" suffix is stripped, and
 * matchesVersionInterval builds inclusive range checks on isNewerOrEqual. The screen helpers read
 * the Context's DisplayMetrics and Configuration to classify density, size class, orientation and
 * dp dimensions. The time helpers turn a count of seconds into day, hour and minute phrases taken
 * from string resources. The rest filters permissions out of a JSON array, queries the package
 * manager, hashes strings and checks Play services availability.
 */
package com.solvavex.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

/**
 * Each row is {current, candidate}, and the note after it gives the expected result of
 * isVersionNewer: "newer" means true and "older" means false.
 */
public static final String VERSION_TEST_PAIRS[][] = {
        {"1.0.6", "1.0.7"},     //newer
        {"1.0.2", "1.0.7"},     //newer
        {"1.1.2", "1.0.7-dev"},     //older
        {"1.1.2", "2.0.7"},     //newer
        {"1.0.9", "1.0.7"},     //older
        {"1.0", "1.0.7"},     //newer
        {"2.0", "2.0.1"},     //newer
        {"1.0.14", "2.0.12"},     //newer
};

    /**
     * Logs isVersionNewer for each pair so the output can be compared with the row notes; nothing
     * is asserted.
     */
    public static void testVersionNewer() {
        for (int i = 0; i < VERSION_TEST_PAIRS.length; i++) {
            boolean result = isVersionNewer(VERSION_TEST_PAIRS[i][0], VERSION_TEST_PAIRS[i][1]);
            Logger.d("result " + result);
        }
    }

    /**
     * True when newVersion is at least currentVersion; false if either is null, since both helpers
     * return false then.
     */
    public static boolean isNewerOrEqual(String currentVersion, String newVersion) {
        return isVersionNewer(currentVersion, newVersion) || isVersionEqual(currentVersion, newVersion);
    }


    public static boolean isVersionEqual(String currentVersion, String newVersion) {
        if (currentVersion == null || newVersion == null) {
            return false;
        }

        // Equality is textual after stripping "-dev", so "1.0" and "1.0.0" are not equal here.
        currentVersion = trimVersion(currentVersion);
        newVersion = trimVersion(newVersion);

        if (currentVersion.compareTo(newVersion) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every "-dev" occurrence, not only a trailing one; null passes through unchanged so
     * callers can test for it afterwards.
     */
    private static String trimVersion(String version) {
        if (version != null) {
            version = version.replace("-dev", "");
        }
        return version;
    }


    /**
     * True only when newVersion is strictly greater than currentVersion.
     */
    public static boolean isVersionNewer(String currentVersion, String newVersion) {
        // Trimming runs before the null check, which works because trimVersion returns null
        // unchanged.
        currentVersion = trimVersion(currentVersion);
        newVersion = trimVersion(newVersion);

        if (currentVersion == null || newVersion == null) {
            return false;
        }

        // Parts are split on dots after outer whitespace is trimmed; the tokenizer skips empty
        // parts between adjacent dots.
        StringTokenizer mTok = new StringTokenizer(currentVersion.trim(), ".");
        StringTokenizer mNewTok = new StringTokenizer(newVersion.trim(), ".");


        // Walks both versions in step, and the first differing part decides; e.g. "1.0.9" against
        // "1.0.7" reaches 9 > 7 and returns false.
        while (mTok.hasMoreTokens() &&
                mNewTok.hasMoreTokens()) {
            String token1 = mTok.nextToken();
            String tokenNew = mNewTok.nextToken();


            try {
                if (Integer.parseInt(token1) < Integer.parseInt(tokenNew)) {
                    return true;
                } else if (Integer.parseInt(token1) > Integer.parseInt(tokenNew)) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }

        }

        // All shared parts are equal: the new version is newer only if it has extra parts
        if (mTok.hasMoreTokens() ||
                !mNewTok.hasMoreTokens())
            return false;

        // Reached only when new has extra parts, e.g. "1.0" against "1.0.7".
        return true;
    }

    /**
     * Encodes in form style with UTF-8, so a space becomes "+"; if encoding throws, the input is
     * returned unchanged.
     */
    public static String urlEncode(String s) {
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            Logger.d("UTF-8 should always be supported", e);
        }
        return s;
    }


    /**
     * Divides the shorter side by the longer, so the value is the same in either orientation; e.g.
     * 1080x1920 gives 0.5625.
     */
    public static float getPortraitScreenRatio(Context context) {
        final int wide = context.getResources().getDisplayMetrics().widthPixels;
        final int high = context.getResources().getDisplayMetrics().heightPixels;

        if (wide > high) {
            return ((float) high) / wide;
        } else {
            return ((float) wide) / high;
        }
    }

    /**
     * The longer side in pixels, which is the portrait height whatever the current orientation.
     */
    public static int getPortraitHeightPixels(Context context) {
        final int wide = context.getResources().getDisplayMetrics().widthPixels;
        final int high = context.getResources().getDisplayMetrics().heightPixels;

       return Math.max(wide,high);
    }


    /**
     * The shorter side in pixels, which is the portrait width whatever the current orientation.
     */
    public static int getPortraitWidthPixels(Context context) {
        final int wide = context.getResources().getDisplayMetrics().widthPixels;
        final int high = context.getResources().getDisplayMetrics().heightPixels;

        return Math.min(wide,high);
    }

    /**
     * Looks up the platform's own status_bar_height dimension; getIdentifier returns 0 when it is
     * absent, so the result stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Exact bucket matches, so a device in another bucket, such as xhdpi, is false for all three
     * checks.
     */
    public static boolean isLDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW;
    }

    public static boolean isMDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM;
    }

    public static boolean isHDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * Keeps only the size bits of screenLayout, giving one of the SCREENLAYOUT_SIZE constants.
     */
    public static int getScreenSize(final Context c) {
        return c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isScreenSizeNormal(final Context c) {
        return getScreenSize(c) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isScreenSizeSmall(final Context c) {
        return getScreenSize(c) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Low or medium density on a normal or small screen counts as small.
     */
    public static boolean isSmall(final Context c) {
        return (isMDPI(c) || isLDPI(c)) && (Utils.isScreenSizeNormal(c) || Utils.isScreenSizeSmall(c));
    }

    /**
     * Both current dp dimensions must exceed 533, so the result holds in either orientation; e.g.
     * 600x960 dp passes and 360x640 does not.
     */
    public static boolean isTablet(final Context c) {
        return hasHeightLargerThan(533, c) && hasWidthLargerThan(533, c);
    }

    public static boolean isMedium(final Context c) {
        // The <= test also accepts small screens and an undefined size, whose constant is 0.
        return isHDPI(c) && getScreenSize(c) <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static boolean isLarge(final Context c) {
        return getScreenSize(c) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isXLarge(final Context c) {
        return getScreenSize(c) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean hasWidthLargerThan(int dp, Context context) {
        return getDp(context)[0] > dp;
    }

    public static boolean hasHeightLargerThan(int dp, Context context) {
        return getDp(context)[1] > dp;
    }

    /**
     * Converts pixels to density-independent pixels, with index 0 the width and index 1 the height
     * in the current orientation; e.g. 1080 px at density 3.0 is 360 dp.
     */
    public static float[] getDp(Context c) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();

        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

        return new float[]{dpWidth, dpHeight};
    }

    /**
     * An empty subset always passes; the first element missing from superset returns false.
     */
    public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * time is in seconds; only whole days count, the plural string is used from 2 up, and the text
     * is empty for 0 or less.
     */
    public static String formatDays(Context c, long time) {
        long numDays = TimeUnit.SECONDS.toDays(time);
        String days = String.format(Locale.US, "%d %s", numDays, c.getString(numDays > 1 ? R.string.time_days : R.string.time_day));

        if (numDays <= 0) {
            days = "";
        }
        return days;
    }

    public static String formatHours(Context c, long time) {
        // Hours left once whole days are removed, e.g. 90000 s is 25 hours minus 24, giving 1 with
        // the singular string.
        long numHours = TimeUnit.SECONDS.toHours(time) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(time));
        String hours = String.format(Locale.US, "%d %s", numHours, c.getString(numHours > 1 ? R.string.time_hours : R.string.time_hour));

        if (numHours <= 0) {
            hours = "";
        }
        return hours;
    }

    public static String formatMinutes(Context c, long time) {
        long numHours = TimeUnit.SECONDS.toHours(time) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(time));
        // Minutes left once whole hours are removed, e.g. 3725 s is 62 minutes minus 60, giving 2
        // with the plural string.
        long numMinutes = TimeUnit.SECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(time));

        String minutes = String.format(Locale.US, "%d %s", numMinutes, c.getString(numMinutes > 1 ? R.string.time_minutes : R.string.time_minute));

        if (numMinutes <= 0) {
            minutes = "";
        }
        return minutes;
    }

    /**
     * Joins the non-zero day, hour and minute parts, each with a space before it, so the result
     * starts with a space; e.g. 90060 s gives one day, one hour and one minute. Leftover seconds
     * are dropped, and under a minute the result is empty.
     */
    public static String formatRemainingTime(Context c, long time) {
        long numDays = TimeUnit.SECONDS.toDays(time);
        String days = String.format(Locale.US, "%d %s", numDays, c.getString(numDays > 1 ? R.string.time_days : R.string.time_day));

        long numHours = TimeUnit.SECONDS.toHours(time) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(time));
        String hours = String.format(Locale.US, "%d %s", numHours, c.getString(numHours > 1 ? R.string.time_hours : R.string.time_hour));

        long numMinutes = TimeUnit.SECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(time));
        String minutes = String.format(Locale.US, "%d %s", numMinutes, c.getString(numMinutes > 1 ? R.string.time_minutes : R.string.time_minute));

        StringBuffer sb = new StringBuffer();
        if (numDays > 0) {
            sb.append(" ").append(days);
        }
        if (numHours > 0) {
            sb.append(" ").append(hours);
        }
        if (numMinutes > 0) {
            sb.append(" ").append(minutes);
        }
        return sb.toString();
    }

    /**
     * Singular only for exactly 1, so 0 takes the plural string.
     */
    public static String numberOfSeconds(Context c, long seconds) {
        return String.format(Locale.US, "%d %s", seconds, c.getString(seconds == 1 ? R.string.time_second : R.string.time_seconds));
    }

    /**
     * Rounds up to whole seconds, e.g. 1500 ms gives 1 plus 1 for the leftover 500 ms, while 2000
     * ms stays 2.
     */
    public static long toSeconds(long millisUntilFinished) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
        return seconds + (millisUntilFinished - TimeUnit.SECONDS.toMillis(seconds) > 0 ? 1 : 0);
    }

    public static boolean isLandscape(final Context c) {
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }


    /**
     * Returns the permissions from the second parameter that are enabled in the JSON array.
     *
     * @param jsonString String containing the JSONArray first array
     * @param safePermissions Collection used for filtering out permissions (allowed or not)
     **/
    public static List<String> getActivePermissionList(String jsonString, List<String> safePermissions) {
        // Stays null if parsing fails, and the return then gives an empty list instead, so callers
        // never get null.
        List<String> news = null;
        try {
            JSONArray array = new JSONArray(jsonString);
            news = getActivePermissionList(array, safePermissions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return news != null ? news : new ArrayList();
    }



    /**
     * Returns the permissions from the second parameter that are enabled in the JSON array.
     *
     * @param array JSONArray that holds permissions
     * @param safePermissions Collection used for filtering out permissions (allowed or not)
     * @return ArrayList containing the valid permissions that were found in the original json
     * Similar to the string one, but the input is already parsed
     **/
    public static List<String> getActivePermissionList(JSONArray array, List<String> safePermissions) {
        // Permissions are collected in order of first appearance: array elements in turn, and
        // within each element the order of safePermissions.
        List<String> news = new ArrayList<>();
        try {
            // Null on either side returns the empty list.
            if (safePermissions != null && array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be a JSON object; any other element, or a non-numeric
                    // permission value, jumps to the catch below and returns what was collected so
                    // far.
                    JSONObject obj = (JSONObject) array.get(i);

                    for (String permission : safePermissions) {
                        // A permission counts as enabled only when its key is present and its
                        // integer value is above 0.
                        if (obj.has(permission) && obj.getInt(permission)>0){
                            // Skips repeats when several objects enable the same permission.
                            if (!news.contains(permission)) {
                                news.add(permission);
                            }
                        }

                    }
                }
            }
        }
        catch (Exception e){
            AnalyticsHelper.logCrashlyticsException(e);
        }


        return news;
    }

    /**
     * Null when ctx is null or the app's own package cannot be found.
     */
    public static String getAppVersionName(Context ctx){
        String versionName = null;
        if (ctx != null) {

            try {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                versionName = packageInfo.versionName;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return versionName;
    }





    /**
     * Compare an application version with a version interval defined with
     * minimum and maximum version. The everything between min and max inclusive
     * is considered to be contained in the version interval.
     *
     * If either of the minimum or maximum version are null, then they will not
     * be used in the comparison.
     *
     * Example:
     * appVersion(3.5), minVersion(3.1), maxVersion(4.0) will return true
     * appVersion(3.5), minVersion(3.1), maxVersion(3.6) will return true
     * appVersion(3.5), minVersion(3.0), maxVersion(3.6) will return true
     * appVersion(3.5), minVersion(3.0), maxVersion(42.6) will return true
     * appVersion(3.5), minVersion(4.1), maxVersion(4.6) will return false
     * appVersion(3.5), minVersion(3.6), maxVersion(4.0) will return false
     *
     *
     * @param appVersion String representing user application version
     * @param minVersion String representing minimum version interval
     * @param maxVersion String representing maximum version interval
     *
     * @return True if appVersion is within the version interval, false otherwise
     */
    public static boolean matchesVersionInterval(String appVersion, String minVersion, String maxVersion){
        // A null bound is left open; with both null any appVersion matches, even null.
        if (minVersion == null && maxVersion == null){
            return true;
        } else if (minVersion == null){
            // Upper bound only: maxVersion must be at least appVersion.
            return isNewerOrEqual(appVersion, maxVersion);
        } else if (maxVersion == null){
            // Lower bound only: appVersion must be at least minVersion.
            return isNewerOrEqual(minVersion, appVersion);
        } else{
            // Both bounds are inclusive; e.g. 3.5 between 3.1 and 3.6 passes, since 3.5 is newer
            // than 3.1 and 3.6 is newer than 3.5. A null appVersion fails.
            return isNewerOrEqual(minVersion, appVersion) &&
                    isNewerOrEqual(appVersion, maxVersion);
        }
    }

    public static Intent getLaunchIntent(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        // Null when the package is not installed or has no launcher activity.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        return launchIntent;
    }


    /**
     * Scans the installed applications for an exact package name match; any failure is logged and
     * reported as not installed.
     */
    public static boolean isPackageInstalled(Context ctx, String appPackage){
        boolean installed = false;
        try {
            List<ApplicationInfo> packages = ctx.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(appPackage)) {
                    installed = true;
                }
            }
        }catch (Exception e){
            AnalyticsHelper.logCrashlyticsException(e);
        }

        return installed;

    }

    /**
     * Uses the same polynomial as String.hashCode but sums into a long, so it wraps at 64 bits
     * instead of 32; e.g. "ab" gives 97*31+98 = 3105, and an empty string gives 0.
     */
    public static long hash(String string) {
        long h = 0L;
        for (int i = 0; i < string.length(); i++) {
            h = 31L * h + string.charAt(i);
        }
        return h;
    }

    public static boolean isEmpty(List<? extends Object> list){
        // A null list counts as empty.
        return list==null || list.size()==0;
    }

    /**
     * True only for SUCCESS; other codes are only logged, split into errors the user could resolve
     * and unsupported devices, and no dialog is shown.
     */
    public static boolean checkPlayServices(Context ctx) {
        boolean result = false;
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
           if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Logger.d("Device supported but GPS not present");
           } else {
               Logger.d("This device is not supported.");
           }
        } else {
            result = true;
        }
        return result;
    }




}
