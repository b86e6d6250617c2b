/*
 * Handles the INSTALL_REFERRER broadcast by pulling a click id, and any parameter whose name ends
 * in "_req_id", out of the referrer query string and saving them to a private preferences file.
 * Any exception during parsing, such as a missing action or missing extras, is caught and logged
 * rather than propagated.
 */
package com.solvavex.solitaire.helpers.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;

public class GrowMobileInstallReceiver extends BroadcastReceiver {
    public static final String GROW_MOBILE_INSTALL_RECEIVER = "grow_mobile_install_receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrerString = intent.getExtras().getString("referrer");
                // The substring check runs on the still-encoded text, before any decoding.
                if (referrerString != null && !referrerString.equals("")
                        && (referrerString.contains("click_id") || referrerString.contains("_req_id"))) {
                    referrerString = URLDecoder.decode(referrerString, "UTF-8");
                    String click_id = null;
                    String partner_req_id = null;
                    // Decoding happens first, so encoded separators become real ones before the
                    // split. Only pieces with exactly one '=' are used, so a value containing '='
                    // is skipped, and a later duplicate key overwrites an earlier one. Example:
                    // "click_id=7&net_req_id=42" gives click_id "7" and partner_req_id
                    // "net_req_id:42".
                    String[] params = referrerString.split("&");
                    for (String param : params) {
                        String[] pair = param.split("=");
                        if (pair.length == 2) {
                            if (pair[0].equals("click_id")) {
                                click_id = pair[1];
                            } else if (pair[0].endsWith("_req_id")) {
                                partner_req_id = String.format("%s:%s", pair[0], pair[1]);
                            }
                        }
                    }

                    if (click_id != null || partner_req_id != null) {
                        saveReferrer(context, click_id, partner_req_id);
                    }
                }
            }
        } catch (Exception e) {
            GrowMobileSDK.GrowMobileLog.e("Error in install receiver: " + e.toString());
        }
    }

    /**
     * Writes only the ids that were found, leaving any previously saved value for the other key
     * untouched. apply saves asynchronously.
     */
    private void saveReferrer(Context context, String click_id, String partner_req_id) {
        SharedPreferences prefs = context.getSharedPreferences(GROW_MOBILE_INSTALL_RECEIVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (click_id != null) {
            editor.putString("click_id", click_id);
        }
        if (partner_req_id != null) {
            editor.putString("partner_req_id", partner_req_id);
        }

        editor.apply();
    }

}
