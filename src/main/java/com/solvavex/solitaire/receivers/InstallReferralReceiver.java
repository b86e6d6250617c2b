/*
 * Handles the Play Store install-referrer broadcast. It first forwards the intent to every
 * receiver class listed in this receiver's manifest meta-data. It then decodes the referrer string
 * and sends a cross-promo install event to MH analytics. It also stores utm_source and any
 * utm_campaign field in its own SharedPreferences file. Each broadcast creates the preferences
 * helper anew, and any exception during parsing is reported to crash logging instead of being
 * thrown.
 */
package com.solvavex.solitaire.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvavex.android.util.IDManager;
import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.MHAnalyticsHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.ui.SolitaireApplication;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenvevik.android.utils.Logger;

public class InstallReferralReceiver extends BaseBroadcastReceiver {

    /**
     * Name of the SharedPreferences file that holds the UTM values; the two keys below double as
     * the referrer parameter names.
     */
    public static final String FILE_NAME = "referralReceiver";
    public static final String PREF_UTM_SOURCE = "utm_source";
    public static final String PREF_UTM_CAMPAIGN = "utm_campaign";


    private SharedPreferencesHelper helper;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The anonymous subclass points the helper at FILE_NAME.
        helper = new SharedPreferencesHelper(context) {
            @Override public String getFile() {return FILE_NAME; }
        };

        // forward to the receivers listed in the manifest meta-data
        passIntent(context, intent);

        try {
            // A null action or missing extras throws here, and the exception is caught below.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrer = intent.getExtras().getString("referrer");
                if (!TextUtils.isEmpty(referrer)) {
                    // The referrer arrives URL-encoded, so it is decoded before being split into
                    // parameters on &.
                    referrer = URLDecoder.decode(referrer, "UTF-8");

                    String[] params = referrer.split("&");
                    processCrossPromoReferral(context, params);

                    if (referrer.contains(PREF_UTM_SOURCE) || referrer.contains(PREF_UTM_CAMPAIGN)) {
                        for (String param : params) {
                            // split drops trailing empty parts, so "utm_source=" gives one part
                            // and "a=b=c" gives three; the length check skips both.
                            String[] pair = param.split("=");

                            // only well-formed key=value pairs are stored
                            if (pair.length == 2) {
                                if (pair[0].equals(PREF_UTM_SOURCE)) {
                                    String utm_source = pair[1];
                                    helper.getSharedPrefs().edit().putString(PREF_UTM_SOURCE, utm_source).apply();
                                } else if (pair[0].endsWith(PREF_UTM_CAMPAIGN)) {
                                    String utm_campaign = String.format("%s:%s", pair[0], pair[1]);
                                    helper.getSharedPrefs().edit().putString(PREF_UTM_CAMPAIGN, utm_campaign).apply();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    private void processCrossPromoReferral(Context applicationContext, String[] params) {
        // The lazy group stops at the first '=', so the value may be empty or hold further '='
        // signs.
        Pattern referrerPattern = Pattern.compile("^(.+?)=(.*)$");
        // cross-promo fields, kept in event order
        Map<String, String> referralMap = new LinkedHashMap<>();
        referralMap.put("b", "");
        referralMap.put("v", "");
        referralMap.put("z", "");
        referralMap.put("s_app", "");
        referralMap.put("t_app", "");
        referralMap.put("p", "");

        for (String param : params) {
            Matcher matcher = referrerPattern.matcher(param);
            if (matcher.matches()) {
                String key = matcher.group(1);
                String value = matcher.group(2);

                // Unknown keys are ignored, and a repeated key keeps its last value.
                if (referralMap.containsKey(key)) {
                    referralMap.put(key, value);
                }
            }
        }

        // Values are joined in insertion order, with absent ones left empty: "b=1&p=x" gives
        // "xpromo_install|1|||||x". The event is sent for every referrer, even one with none of
        // these keys.
        String eventName = "xpromo_install|" + TextUtils.join("|", referralMap.values());
        // the referrer comes before the app's first start: MH analytics is started here as MainActivity starts it
        MHAnalyticsHelper.init((SolitaireApplication) applicationContext.getApplicationContext(),
                new IDManager(applicationContext).getUniqueDeviceID(IDManager.Strategy.FALLBACK));
        MHAnalytics.getInstance(applicationContext).sendEvent(eventName, 0);
    }




    /**
     * Read configuration from AndroidManifest.xml and pass the Intent to each receiver
     */
    public void passIntent(Context context, Intent intent) {

        try {
            Logger.d("onReceive action = " + intent.getAction());
            ActivityInfo info = context.getPackageManager().getReceiverInfo(new ComponentName(context, InstallReferralReceiver.class),
                    PackageManager.GET_META_DATA);

            // With no meta-data the bundle is null, the exception is caught below, and nothing is
            // forwarded.
            Bundle bundle = info.metaData;
            Set<String> keys = bundle.keySet();
            for(String key : keys) {
                String className = bundle.getString(key);
                // Each meta-data value is a fully qualified receiver class name. The class is
                // created with its no-argument constructor and given the same context and intent.
                // A failure on one key ends the loop for the keys that follow, and keySet order is
                // not defined.
                BroadcastReceiver brReceiver = (BroadcastReceiver) Class.forName(className).newInstance();
                brReceiver.onReceive(context, intent);
                Logger.d("PASS REFERRER TO...", className);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
