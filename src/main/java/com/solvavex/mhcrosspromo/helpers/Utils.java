/*
 * Static helpers for random values, MD5 hex hashing, condition comparisons, view ids, percent
 * sizing and link handling. openUrl chains the link helpers: it takes the "id" query parameter as
 * a package name and launches that app if it is installed. Otherwise it opens the URL with a
 * referrer appended. getReferrer builds an encoded referrer from the same "id" parameter.
 */
package com.solvavex.mhcrosspromo.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solvavex.mhcrosspromo.models.conditions.ConditionParam;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils methods
 */
public class Utils {

    /**
     * The result lies in [min, max): random(3, 7) gives 3 to 6. If max is not greater than min,
     * nextInt throws IllegalArgumentException.
     */
    public static int random(int min, int max) {
        Random r = new Random();
        return r.nextInt(max - min) + min;
    }

    /**
     * Each character is drawn from 36 lowercase letters and digits. A len of 0 gives an empty
     * string, and a negative len makes the StringBuilder constructor throw.
     */
    public static String randomSessionId(int len) {
        Random random = new Random();
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));

        return sb.toString();
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // The platform default charset turns the text into bytes, so non-ASCII input hashes
            // according to that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String (bytes are not zero-padded)
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Without padding, a byte 0x0A adds "a" rather than "0a", so the result can be
                // shorter than 32 characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.d("MHXP", e.getMessage());
        }
        // Reached only when MD5 is unavailable, so callers get an empty string instead of a hash.
        return "";
    }

    /**
     * This is a linear scan calling item.equals, so a null element in the list throws
     * NullPointerException, while a null str matches nothing.
     */
    public static boolean arrayListHas(ArrayList<String> list, String str) {
        for (String item : list) {
            if (item.equals(str)) {
                return true;
            }
        }

        return false;
    }

    /**
     * eq and neq use equals, so Integer 5 and String "5" are never equal. The ordering cases cast
     * cmpVal to Integer, so a non-Integer cmpVal throws ClassCastException there.
     */
    public static boolean compareParam(Object objVal, ConditionParam.Operator operator, Object cmpVal) throws Exception {
        boolean state = true;
        if (objVal == null)
            throw new Exception("Invalid object value!");
        if (operator == null)
            throw new Exception("Invalid operator object!");
        if (cmpVal == null)
            throw new Exception("Invalid comparable object value!");

        // Ordering operators only support Integer values; other types fall through to the default case
        switch (operator) {
            case eq:
                state = objVal.equals(cmpVal);
                break;

            case neq:
                state = !objVal.equals(cmpVal);
                break;

            case lt:
                if (objVal instanceof Integer) {
                    // Negating >= gives a strict less-than: 3 lt 5 is true and 5 lt 5 is false.
                    state = !((Integer) objVal >= (Integer) cmpVal);
                    break;
                }
                // A value that is neither Integer nor String falls through each ordering case to
                // default and is reported as not implemented.
                if (objVal instanceof String)
                    throw new Exception("Invalid operator '" + operator.toString() + "' for object type '" + objVal.getClass().getName() + "'");

            case gt:
                if (objVal instanceof Integer) {
                    state = !((Integer) objVal <= (Integer) cmpVal);
                    break;
                }
                if (objVal instanceof String)
                    throw new Exception("Invalid operator '" + operator.toString() + "' for object type '" + objVal.getClass().getName() + "'");

            case lte:
                if (objVal instanceof Integer) {
                    state = !((Integer) objVal > (Integer) cmpVal);
                    break;
                }
                if (objVal instanceof String)
                    throw new Exception("Invalid operator '" + operator.toString() + "' for object type '" + objVal.getClass().getName() + "'");

            case gte:
                if (objVal instanceof Integer) {
                    state = !((Integer) objVal < (Integer) cmpVal);
                    break;
                }
                if (objVal instanceof String)
                    throw new Exception("Invalid operator '" + operator.toString() + "' for object type '" + objVal.getClass().getName() + "'");

            default:
                throw new Exception("Operator '" + operator.toString() + "' not implemented");
        }

        return state;
    }

    /**
     * Generated ids start at 1, so the first call returns 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link android.view.View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // compareAndSet fails if another thread moved the counter after get, and the loop then
        // retries, so concurrent callers receive distinct values. After 16777215 ids the sequence
        // restarts at 1.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Converts a percentage of the given dimension into pixels.
     */
    public static float fromPercentToPx(float percent, float screenDimen) {
        // For example, 25 percent of 1080 gives 270.
        return (screenDimen * percent) / 100;
    }

    /**
     * Opens the target app if it is installed, otherwise opens the url with the referrer appended.
     */
    public static void openUrl(Context context, String url, String referrer) {
        boolean openedApp = false;
        // A null or empty url does nothing at all.
        if (url != null && !url.equals("")) {
            try {
                // Any exception while extracting the id or checking installation is swallowed, and
                // the URL path below runs instead.
                String bundleID = Utils.extractBundleID(url);
                if (bundleID != null && Utils.isAppInstalled(context, bundleID)) {
                    // open app
                    openedApp = Utils.openApp(context, bundleID);
                }
            } catch (Exception ignored) {
            }


            if (!openedApp) {
                try {
                    // the second param play with & character
                    if (url.contains("?"))
                        url += "&";
                    else
                        url += "?";

                    // The referrer is appended unchanged, so it should already be URL-encoded, as
                    // getReferrer's result is.
                    url += "referrer=" + referrer;
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // A failure to start the activity is logged with the final URL and is not
                    // rethrown.
                    context.startActivity(myIntent);
                } catch (Exception e) {
                    Log.e("MHXP", "Failed to open url '" + url + "'");
                }
            }
        }
    }

    /**
     * @param url
     * @return the value of the "id" query parameter, or null if absent
     */
    public static String extractBundleID(String url) {
        String bundleID = null;
        // Group 2 is the parameter name and group 3 its value. The first name exactly equal to
        // "id" wins, so "x?pid=1&id=com.b" yields "com.b". The value is not URL-decoded.
        Pattern paramPattern = Pattern.compile("(\\?|&)([^=]+)=([^&]+)");
        Matcher m = paramPattern.matcher(url);

        while (m.find()) {
            if (m.group(2).equals("id")) {
                bundleID = m.group(3);
                break;
            }
        }
        return bundleID;
    }

    /**
     * Launches the app with the given package name.
     *
     * @return true if the app was launched
     */
    public static boolean openApp(Context context, String bundleId) {
        boolean openedApp = false;

        PackageManager manager = context.getPackageManager();
        try {
            // This returns null when the package has no launchable activity, and the method then
            // reports false without starting anything.
            Intent i = manager.getLaunchIntentForPackage(bundleId);
            if (i != null) {
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(i);
                openedApp = true;
            }
        } catch (Exception e) {
            //nothing
        }

        return openedApp;
    }

    /**
     * Checks whether a package with the given name is installed.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws when the package is absent, and any exception counts as not
            // installed.
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * @return url-encoded referrer string
     */
    public static String getReferrer(Context context, String bannerSlug, String versionSlug, String placementZone, String zone, String target) {
        // If the target has no "id" parameter, the referrer records t_app as "unknown".
        String t = Utils.extractBundleID(target);
        if (t == null)
            t = "unknown";


        List<String> ref = new ArrayList<String>();
        ref.add("b=" + bannerSlug);
        ref.add("v=" + versionSlug);
        ref.add("p=" + placementZone);
        ref.add("z=" + zone);
        ref.add("s_app=" + context.getPackageName());
        ref.add("t_app=" + t);


        // The pairs are joined with & and then encoded as a whole, so "b=x&v=y" becomes
        // "b%3Dx%26v%3Dy" and survives as one query value.
        String referrral = TextUtils.join("&", ref.toArray());
        return URLEncoder.encode(referrral);
    }

}
