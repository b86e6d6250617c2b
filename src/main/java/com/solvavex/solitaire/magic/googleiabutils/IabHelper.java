/*
 * Wraps the Google Play in-app billing service for managed products behind a setup step and a
 * one-at-a-time async lock. startSetup binds the service and, once it is connected and supports
 * version 3, sets mSetupDone, which every public operation then checks. launchPurchaseFlow and
 * handleActivityResult form one operation split across the activity round trip, joined by
 * mRequestCode and mPurchaseListener. queryInventoryAsync and consumeAsync make their service
 * calls on a new thread and post the outcome through a main-looper Handler. flagStartAsync and
 * flagEndAsync bracket each operation, so a second one throws until the first has finished.
 */
package com.solvavex.solitaire.magic.googleiabutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

import org.json.JSONException;

/**
 * In-app billing (version 3) helper for Google Play: binds the billing service, queries the inventory,
 * launches the purchase flow and consumes purchases. Purchases whose signature does not verify with the
 * app's public key are refused.
 *
 * Only one asynchronous operation may run at a time; the results of the asynchronous operations are delivered
 * on the main thread.
 */
public class IabHelper {

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also reported by startSetup when the service cannot be bound at all, not only when the
     * service itself returns it.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IAB Helper error codes
    public static final int IABHELPER_ERROR_BASE = -1000;
    /**
     * Helper codes sit below IABHELPER_ERROR_BASE, so they never collide with the service's own
     * non-negative codes; getResponseDesc finds each message at index base minus code, e.g. -1004
     * at index 4.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    /**
     * There is no -1009 constant, but the description table keeps an entry for it, so -1010 lands
     * at index 10.
     */
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    // Keys for the responses from the billing service
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Keys read from the Bundles and Intents the service returns; a getPurchases reply must carry
     * all three list keys, or queryPurchases reports a bad response.
     */
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * When a getPurchases reply carries a non-empty value under this key, queryPurchases asks
     * again with it to fetch the next page.
     */
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    // Item type (only managed in-app products are used)
    public static final String ITEM_TYPE_INAPP = "inapp";

    // Key for the sku list in getSkuDetails' request bundle
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * startSetup pairs this action with setPackage on BILLING_SERVICE_PACKAGE, so the bind intent
     * resolves only within that package.
     */
    static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String BILLING_SERVICE_PACKAGE = "com.android.vending";

    /**
     * Version passed to every service call; isBillingSupported must accept it for setup to
     * succeed.
     */
    private static final int API_VERSION = 3;
    // getSkuDetails accepts at most 20 skus per call
    private static final int SKU_DETAILS_BATCH_SIZE = 20;

    /**
     * The application context rather than the caller's activity, so the helper holds no activity;
     * used for binding and for the package name sent with each call.
     */
    private Context mContext;
    /**
     * Key that every purchase signature is checked against, both in handleActivityResult and in
     * queryPurchases.
     */
    private String mSignatureBase64;

    /**
     * Null until onServiceConnected runs and reset to null on disconnect; operations reach it only
     * after checkSetupDone has passed.
     */
    private IInAppBillingService mService;
    /**
     * Set back to null when bindService does not bind.
     */
    private ServiceConnection mServiceConn;

    /**
     * Set only after isBillingSupported returns OK; startSetup throws when it is already true, and
     * checkSetupDone throws while it is false.
     */
    private boolean mSetupDone = false;

    /**
     * True from flagStartAsync until flagEndAsync; worker threads clear it, which is why both
     * methods are synchronized.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Name of the running operation, used only in log lines and in the exception a second caller
     * gets.
     */
    private String mAsyncOperation = "";

    // The request code and listener of the purchase flow in progress
    private int mRequestCode;
    /**
     * Stored only once a buy intent was obtained; handleActivityResult reports through it after
     * matching requestCode against mRequestCode.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param ctx             a context; its application context is kept
     * @param base64PublicKey the app's licence key (base64-encoded RSA public key from the Play console), used
     *                        to verify the signature of every purchase
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
        Logger.d("IAB helper created.");
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /** inv is null when the query failed. */
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        /** info is null when the purchase failed (except a failed signature check, which passes the purchase). */
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Arguments come purchase first, then result, the reverse order of the purchase listener.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        /** results.get(i) is the result of consuming purchases.get(i). */
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * Binds the billing service and checks that it supports in-app products (API version 3). The listener is
     * told the outcome once the service is connected, or at once when the service cannot be bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Only a successful setup blocks a second call; after a failed setup mSetupDone is still
        // false, so startSetup can run again.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }

        Logger.d("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.d("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.d("Billing service connected.");
                // Converts the binder into the billing interface; all later remote calls go
                // through this object.
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    Logger.d("Checking for in-app billing 3 support.");
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    // Any non-OK code, e.g. 3 for billing unavailable, goes straight to the
                    // listener, and mSetupDone stays false.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        if (listener != null) {
                            listener.onIabSetupFinished(new IabResult(response,
                                    "Error checking for billing v3 support."));
                        }
                        return;
                    }
                    Logger.d("In-app billing version 3 supported for " + packageName);
                    // Set before the listener runs, so the listener may start an operation from
                    // inside its callback.
                    mSetupDone = true;
                } catch (RemoteException e) {
                    // A remote failure during the support check is reported as -1001 and leaves
                    // setup undone.
                    Logger.e(e);
                    if (listener != null) {
                        listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "RemoteException while setting up in-app billing."));
                    }
                    return;
                }

                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        };

        Intent serviceIntent = new Intent(BILLING_SERVICE_ACTION);
        serviceIntent.setPackage(BILLING_SERVICE_PACKAGE);
        boolean bound = false;
        try {
            // BIND_AUTO_CREATE starts the service if needed; a true return means
            // onServiceConnected reports the outcome later, while false or a SecurityException
            // leads to the synchronous report below.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Logger.e(e);
        }

        if (!bound) {
            mServiceConn = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    /**
     * Starts buying a managed in-app product: asks the billing service for the buy intent and starts it for
     * result with requestCode. The outcome reaches the listener through {@link #handleActivityResult}, or at
     * once when the flow could not be started.
     *
     * @throws IllegalStateException when setup is not done or another asynchronous operation is in progress
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        // Setup is checked before the async flag is taken, so a call made before setup throws
        // without leaving the flag set.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;

        try {
            Logger.d("Constructing buy intent for " + sku);
            // Empty developer payload; on success the reply Bundle carries the PendingIntent under
            // RESPONSE_BUY_INTENT.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, "");
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Logger.e("Unable to buy item, Error response: " + getResponseDesc(response));
                // Each failure path clears the async flag before calling the listener, so the
                // listener may start a new operation right away.
                flagEndAsync();
                result = new IabResult(response, "Unable to buy item");
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, null);
                }
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            Logger.d("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Saved before the intent is started so handleActivityResult can recognise the
            // returning result; the async flag stays set until then.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The outcome arrives later in the activity's onActivityResult, which must pass it to
            // handleActivityResult to finish the operation.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            Logger.e("SendIntentException while launching purchase flow for sku " + sku);
            flagEndAsync();
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            if (listener != null) {
                listener.onIabPurchaseFinished(result, null);
            }
        } catch (RemoteException e) {
            Logger.e("RemoteException while launching purchase flow for sku " + sku);
            flagEndAsync();
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            if (listener != null) {
                listener.onIabPurchaseFinished(result, null);
            }
        }
    }

    /**
     * Hands the result of the purchase activity to the helper; call it from the activity's onActivityResult.
     * The purchase is passed on only when its signature verifies.
     *
     * @return true when the result belonged to the purchase flow (requestCode matches), false otherwise
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        IabResult result;
        // Results with other request codes are left to the caller and do not touch the async flag.
        if (requestCode != mRequestCode) {
            return false;
        }

        checkSetupDone("handleActivityResult");

        // end of async purchase operation that started on launchPurchaseFlow
        flagEndAsync();

        // A missing Intent is reported as a bad response; the async flag was already cleared
        // above, as on every later path.
        if (data == null) {
            Logger.e("Null data in IAB activity result.");
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
            if (mPurchaseListener != null) {
                mPurchaseListener.onIabPurchaseFinished(result, null);
            }
            return true;
        }

        // getResponseCodeFromIntent treats a missing code as OK, so then the activity result code
        // alone decides the branch.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Both codes must be OK; e.g. RESULT_OK with billing code 7 falls to the next branch,
        // which passes 7 on.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            Logger.d("Successful resultcode from purchase activity.");

            if (purchaseData == null || dataSignature == null) {
                Logger.e("BUG: either purchaseData or dataSignature is null.");
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(result, null);
                }
                return true;
            }

            Purchase purchase;
            try {
                // Parsing comes before the signature check: unparsable data ends in the
                // JSONException branch with a null purchase.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                String sku = purchase.getSku();

                // Verify signature
                if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                    // The parsed purchase still reaches the listener, with code -1003, so the
                    // listener has to check the result before granting anything.
                    Logger.e("Purchase signature verification FAILED for sku " + sku);
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + sku);
                    if (mPurchaseListener != null) {
                        mPurchaseListener.onIabPurchaseFinished(result, purchase);
                    }
                    return true;
                }
                Logger.d("Purchase signature successfully verified.");
            } catch (JSONException e) {
                Logger.e("Failed to parse purchase data.");
                Logger.e(e);
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(result, null);
                }
                return true;
            }

            if (mPurchaseListener != null) {
                mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // result code was OK, but in-app billing response was not OK.
            Logger.d("Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));
            // The listener gets the billing code from the Intent with a null purchase.
            if (mPurchaseListener != null) {
                result = new IabResult(responseCode, "Problem purchashing item.");
                mPurchaseListener.onIabPurchaseFinished(result, null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // RESULT_CANCELED maps to -1005 whatever billing code came with it; that code is only
            // logged.
            Logger.d("Purchase canceled - Response: " + getResponseDesc(responseCode));
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            if (mPurchaseListener != null) {
                mPurchaseListener.onIabPurchaseFinished(result, null);
            }
        } else {
            // Any other activity result code becomes -1006.
            Logger.e("Purchase failed. Result code: " + resultCode + ". Response: " + getResponseDesc(responseCode));
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            if (mPurchaseListener != null) {
                mPurchaseListener.onIabPurchaseFinished(result, null);
            }
        }
        return true;
    }

    /**
     * Queries, on a worker thread, the purchases owned (only those whose signature verifies; any that does not
     * fails the query) and, when querySkuDetails, the details of the owned skus and of moreSkus. The listener
     * gets the inventory on the main thread, or a null inventory when the query failed.
     *
     * @throws IllegalStateException when setup is not done or another asynchronous operation is in progress
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Bound to the main looper, so the listener runs there whichever thread called this
        // method.
        final Handler handler = new Handler(Looper.getMainLooper());
        checkSetupDone("queryInventory");
        // The flag is taken on the calling thread before the worker starts, so a second call made
        // right after throws instead of overlapping.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                // Filled by queryInventory even when it fails partway, but handed on only when the
                // result is a success.
                Inventory inv = new Inventory();
                try {
                    result = queryInventory(inv, querySkuDetails, moreSkus);
                } catch (RemoteException e) {
                    Logger.e(e);
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    Logger.e(e);
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }

                // Cleared on the worker before posting, so a new operation may already start when
                // the listener runs.
                flagEndAsync();

                final IabResult resultF = result;
                // A failed query, including one where a single signature failed, yields a null
                // inventory even though verified purchases were added to inv.
                final Inventory invF = result.isSuccess() ? inv : null;
                if (listener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(resultF, invF);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Consumes a purchase on a worker thread; the listener (which may be null) is told the result on the
     * main thread.
     *
     * @throws IllegalStateException when setup is not done or another asynchronous operation is in progress
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        // A one-element list lets both overloads share consumeAsyncInternal; the single listener
        // then reads index 0.
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        consumeAsyncInternal(purchases, listener, null);
    }

    /**
     * Consumes the purchases one after the other on a worker thread; the listener (which may be null) is told
     * the results, in the order of the purchases, on the main thread.
     *
     * @throws IllegalStateException when setup is not done or another asynchronous operation is in progress
     */
    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        checkSetupDone("consume");
        consumeAsyncInternal(purchases, null, listener);
    }

    private void consumeAsyncInternal(final List<Purchase> purchases,
                                      final OnConsumeFinishedListener singleListener,
                                      final OnConsumeMultiFinishedListener multiListener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Only this method takes the flag for consumption; both callers check setup first, so a
        // call before setup throws before the flag is set.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                // consume returns a result for remote errors instead of throwing, so the loop goes
                // on and results gets one entry per purchase in the same order.
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }

                flagEndAsync();

                // At most one of the two listeners is non-null, depending on which consumeAsync
                // overload was called.
                if (singleListener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            singleListener.onConsumeFinished(purchases.get(0), results.get(0));
                        }
                    });
                }
                if (multiListener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            multiListener.onConsumeMultiFinished(purchases, results);
                        }
                    });
                }
            }
        }).start();
    }

    private IabResult consume(Purchase itemInfo) {
        // Any item type other than inapp returns -1010 without a service call.
        if (!ITEM_TYPE_INAPP.equals(itemInfo.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + itemInfo.getItemType() + "' can't be consumed.");
        }

        String token = itemInfo.getToken();
        String sku = itemInfo.getSku();
        // An empty or null token returns -1007 without contacting the service.
        if (TextUtils.isEmpty(token)) {
            Logger.e("Can't consume " + sku + ". No token.");
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku + " " + itemInfo);
        }

        try {
            Logger.d("Consuming sku: " + sku + ", token: " + token);
            // The token alone identifies the purchase to the service; the sku appears only in logs
            // and messages.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                Logger.d("Successfully consumed sku: " + sku);
                return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + sku);
            }
            Logger.d("Error consuming sku " + sku + ". " + getResponseDesc(response));
            return new IabResult(response, "Error consuming sku " + sku);
        } catch (RemoteException e) {
            Logger.e(e);
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + itemInfo);
        }
    }

    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned purchases are read first, because their skus feed the details query below.
        int r = queryPurchases(inv);
        if (r != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(r, "Error refreshing inventory (querying owned items).");
        }

        // Without querySkuDetails, moreSkus is ignored and only purchases are fetched.
        if (querySkuDetails) {
            r = querySkuDetails(inv, moreSkus);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(r, "Error refreshing inventory (querying prices of items).");
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private int queryPurchases(Inventory inv) throws JSONException, RemoteException {
        Logger.d("Querying owned items, item type: " + ITEM_TYPE_INAPP);
        boolean verificationFailed = false;
        // A null token asks for the first page.
        String continueToken = null;

        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                    continueToken);

            int response = getResponseCodeFromBundle(ownedItems);
            // A service error on any page aborts the whole query with that code; purchases from
            // earlier pages stay in inv.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Logger.d("getPurchases() failed: " + getResponseDesc(response));
                return response;
            }
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                // Missing any of the three lists gives -1002 for the whole query.
                Logger.e("Bundle returned from getPurchases() doesn't contain required fields.");
                return IABHELPER_BAD_RESPONSE;
            }

            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);

            // Data and signatures are paired by index across the two lists.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // An unverified entry is skipped, not fatal: reading goes on through all pages,
                // and only the final return reports -1003.
                if (Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    // An empty token is only logged; the purchase is still added, and consume
                    // later refuses it with -1007.
                    if (TextUtils.isEmpty(purchase.getToken())) {
                        Logger.d("BUG: empty/null token! Purchase data: " + purchaseData);
                    }
                    inv.addPurchase(purchase);
                } else {
                    Logger.d("Purchase signature verification **FAILED**. Not adding item. Purchase data: " + purchaseData);
                    verificationFailed = true;
                }
            }

            // Paging stops when the reply has no token or an empty one.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));

        // The verification flag turns the result into a failure only after every page has been
        // read.
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        Logger.d("Querying SKU details.");
        // Starts from the owned skus, then appends each entry of moreSkus not already present, so
        // no sku is asked twice.
        ArrayList<String> skuList = new ArrayList<>(inv.getAllOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }

        // With no skus, the step counts as a success without any service call.
        if (skuList.size() == 0) {
            Logger.d("queryPrices: nothing to do because there are no SKUs.");
            return BILLING_RESPONSE_RESULT_OK;
        }

        // Batches of at most 20; e.g. 45 skus give requests for indices 0-19, 20-39 and 40-44,
        // three calls in all.
        for (int from = 0; from < skuList.size(); from += SKU_DETAILS_BATCH_SIZE) {
            ArrayList<String> batch = new ArrayList<>(
                    skuList.subList(from, Math.min(from + SKU_DETAILS_BATCH_SIZE, skuList.size())));
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, batch);
            Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                    querySkus);

            // The details list is checked before the code: an error code is returned as is, while
            // OK without a list counts as a malformed reply.
            if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
                int response = getResponseCodeFromBundle(skuDetails);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    Logger.d("getSkuDetails() failed: " + getResponseDesc(response));
                    return response;
                }
                Logger.e("getSkuDetails() returned a bundle with neither an error nor a detail list.");
                return IABHELPER_BAD_RESPONSE;
            }

            ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            // Each entry is one JSON string parsed by SkuDetails; a parse failure throws
            // JSONException up to queryInventoryAsync.
            for (String thisResponse : responseList) {
                SkuDetails d = new SkuDetails(thisResponse);
                Logger.d("Got sku details: " + d);
                inv.addSkuDetails(d);
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** A readable description of a billing response code or of one of the helper's own codes. */
    static String getResponseDesc(int code) {
        // Service codes 0 to 8 are looked up directly by index, e.g. 7 gives "7:Item Already
        // Owned".
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/"
                + "3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/"
                + "8:Item not owned").split("/");
        // Helper messages are indexed by distance below -1000, with the OK entry at index 0, so
        // -1003 sits at index 3.
        String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/"
                + "-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/"
                + "-1004:Send intent failed/"
                + "-1005:User cancelled/"
                + "-1006:Unknown purchase response/"
                + "-1007:Missing token/"
                + "-1008:Unknown error/"
                + "-1009:Subscriptions not available/"
                + "-1010:Invalid consumption attempt").split("/");

        // E.g. -1003: index = -1000 - (-1003) = 3; codes below -1010 run past the table and get
        // the generic helper text.
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            if (index >= 0 && index < iabhelperMsgs.length) {
                return iabhelperMsgs[index];
            }
            return String.valueOf(code) + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return String.valueOf(code) + ":Unknown";
        }
        return iabMsgs[code];
    }

    private int getResponseCodeFromBundle(Bundle b) {
        // The code may arrive as Integer or Long; a Long is narrowed to int.
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            // A Bundle with no code counts as OK.
            Logger.d("Bundle with null response code, assuming OK (known issue)");
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        Logger.e("Unexpected type for bundle response code: " + o.getClass().getName());
        // Any other type throws an unchecked exception out of the calling operation.
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    private int getResponseCodeFromIntent(Intent i) {
        // An Intent without extras is handled like one without a code.
        Object o = i.getExtras() == null ? null : i.getExtras().get(RESPONSE_CODE);
        if (o == null) {
            Logger.e("Intent with no response code, assuming OK (known issue)");
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        Logger.e("Unexpected type for intent response code: " + o.getClass().getName());
        throw new RuntimeException("Unexpected type for intent response code: " + o.getClass().getName());
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            Logger.e("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The flag methods are synchronized together because worker threads clear the flag while the
     * main thread sets it.
     */
    private synchronized void flagStartAsync(String operation) {
        // A second operation throws instead of waiting; the message names the one in progress.
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        Logger.d("Starting async operation: " + operation);
    }

    /**
     * Never throws, even when no operation is running.
     */
    private synchronized void flagEndAsync() {
        Logger.d("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }
}
