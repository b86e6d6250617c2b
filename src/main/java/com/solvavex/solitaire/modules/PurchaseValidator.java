/*
 * Sends one purchase to the game server and turns the reply into a yes or no. validatePurchase
 * builds the request from the item, the purchase, the current user and a device id, then runs it
 * asynchronously. Both the success and the error listener end in finish, which records the outcome
 * in analytics before telling the caller. A reply that arrives successfully still counts as
 * invalid unless its JSON body carries an accepted status. The lifecycle hooks do nothing.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;

import com.solvavex.android.util.IDManager;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the game server validate a Google Play purchase (its signed data and signature), POST GooglePurchase,
 * and tracks the outcome.
 */
public class PurchaseValidator implements IModule {

    public interface Callback {
        void onValidated(boolean success);
    }

    /**
     * Either value in the reply's "status" field counts as accepted: {"status":1000} is valid,
     * {"status":401} is not.
     */
    private static final int STATUS_OK = 200;
    private static final int STATUS_OK_ALT = 1000;

    private final Context context;

    public PurchaseValidator(Context context) {
        this.context = context;
    }

    /**
     * Sends the purchase to the server for validation; callback (may be null) is told on the main thread whether
     * the server accepted it. A request that fails or an answer whose status is not 200/1000 counts as not valid.
     */
    public void validatePurchase(MagicStoreItem item, final Purchase purchase, final Callback callback) {
        User user = new User(context);
        String deviceId = new IDManager(context).getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        WebRequest request = ApiHelper.getValidationRequest(context, item, purchase, user, deviceId);

        request.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                Object json = response.getJSON();
                Logger.d("purchase validation resp: " + response.getResponseCode() + " " + json);
                // Getting a reply is not enough; the body must be a JSON object with an accepted
                // status.
                finish(purchase, isValid(json), callback);
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.d("purchase validation failed: " + status);
                finish(purchase, false, callback);
            }
        });
    }

    private void finish(Purchase purchase, boolean valid, Callback callback) {
        // Analytics record the outcome before the callback runs, so the outcome is tracked even
        // when the callback is null.
        GoogleAnalyticsHandler.doTrackPurchaseValidation(purchase.getSku(), valid);
        if (callback != null) {
            callback.onValidated(valid);
        }
    }

    private boolean isValid(Object json) {
        // A reply body that is a JSON array, plain text or null fails here.
        if (!(json instanceof JSONObject)) {
            return false;
        }

        try {
            // getInt throws JSONException when "status" is missing or is not a number. That
            // exception is reported to crash logging, and the purchase then counts as not valid.
            int statusCode = ((JSONObject) json).getInt("status");
            if (statusCode == STATUS_OK || statusCode == STATUS_OK_ALT) {
                return true;
            }
            JSONObject jsonObject = (JSONObject) json;
            Logger.d("purchase validation err " + statusCode + " "
                    + (jsonObject.has("err_msg") ? jsonObject.getString("err_msg") : ""));
        } catch (JSONException e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return false;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isGlobal() {
        return true;
    }
}
