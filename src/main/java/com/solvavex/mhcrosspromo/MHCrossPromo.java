/*
 * Entry point for cross-promotion banners. A single instance, bound to the latest activity passed
 * to getInstance, forwards activity lifecycle events to weakly held callbacks and hands placement,
 * reload and display work to a BannerManager. Static fields hold the enabled flag, app identifier
 * and session id; the flag has to be on before the first getInstance for the constructor to create
 * a session id and start loading. Each public banner method does nothing while the feature is
 * disabled. display polls the manager from a background thread for up to ten seconds, then
 * refreshes on the UI thread.
 */
package com.solvavex.mhcrosspromo;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.helpers.Utils;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.managers.BannerManager;
import com.solvavex.mhcrosspromo.models.MHxPromo;
import com.solvavex.mhcrosspromo.models.conditions.ConditionParam;
import com.solvavex.mhcrosspromo.models.conditions.ValidatorData;
import com.solvavex.mhcrosspromo.trackings.Trackings;
import com.solvavex.networking.MHAnalytics.MHAnalytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MHCrossPromo {

    public static final String VERSION = "1.0";
    /**
     * Created on the first getInstance call and never cleared afterwards.
     */
    static private MHCrossPromo _instance = null;
    private static boolean isEnabled = false;
    /**
     * An empty string means unset, and getIdentifier throws until setIdentifier supplies a
     * non-empty value; SESSION_ID below follows the same rule.
     */
    private static String APP_TYPE = "";
    private static String SESSION_ID = "";

    /**
     * Replaced on each getInstance call; lifecycle dispatch and the UI-thread post use whichever
     * activity is current.
     */
    private Activity context = null;
    private MHAnalytics mhAnalytics = null;
    /**
     * Keyed by id, so attaching twice with one id replaces the earlier callback; values are weak,
     * and entries whose callbacks were garbage collected are dropped before each dispatch.
     */
    private HashMap<String, WeakReference<ActivityCallbacks>> activityCallbacks = new HashMap<>();
    private BannerManager bannerManager = new BannerManager();
    /**
     * Kept as a strong field because the map holds callbacks only weakly; without this reference
     * the main callback could be collected.
     */
    private ActivityCallbacks mainActivityCallbacks = null;

    private MHCrossPromo(Activity context) {
        setContext(context);
        // The main callback only acts on pause, asking the banner manager to clean up detached
        // views, and only while the feature is enabled.
        attachActivityCallback("main", mainActivityCallbacks = new ActivityCallbacks() {
            @Override
            public void onStart(Activity context) {

            }

            @Override
            public void onStop(Activity context) {

            }

            @Override
            public void onResume(Activity context) {

            }

            @Override
            public void onPause(Activity context) {
                if (isEnabled) {
                    bannerManager.cleanupDeattachedViews(true);
                }
            }

            @Override
            public void onDestroy(Activity context) {

            }
        });
        // The session id and first banner load happen only here, once; enabling later skips them,
        // although forceReload still calls init.
        if (isEnabled) {
            setSessionId(Utils.randomSessionId(16));
            bannerManager.init();
        }

    }

    public void setMHAnalytics(MHAnalytics analytics) {
        // Analytics is passed to the shared Trackings instance; the mhAnalytics field here is not
        // set.
        Trackings.getInstance().setMHAnalytics(analytics);
    }

    /**
     * Enable / Disable feature
     */
    public static void setIsEnabled(boolean enabled) {
        MHCrossPromo.isEnabled = enabled;
    }

    public static void setParam(ConditionParam.Name name, Object obj) {
        // The value goes to the shared ValidatorData instance whether or not the feature is
        // enabled.
        ValidatorData.getInstance().set(name, obj);
    }

    public static void setSessionId(String sessionId) {
        MHCrossPromo.SESSION_ID = sessionId;
    }

    public static String getSessionId() {
        // Throws while the id is empty, for example when the instance was built with the feature
        // disabled and setSessionId was never called.
        if (MHCrossPromo.SESSION_ID.equals("")) {
            throw new RuntimeException("MHXP: Session Identifier was not set!");
        }
        return MHCrossPromo.SESSION_ID;
    }

    public static void setIdentifier(String identifier) {
        MHCrossPromo.APP_TYPE = identifier;
    }

    public static String getIdentifier() {
        if (MHCrossPromo.APP_TYPE.equals("")) {
            throw new RuntimeException("MHXP: App Identifier was not set!");
        }
        return MHCrossPromo.APP_TYPE;
    }

    /**
     * Return instance of MHCrossPromo, updating its activity if it already exists.
     */
    public static MHCrossPromo getInstance(Activity context) {
        // Later calls only rebind the activity, and the constructor's one-time setup does not run
        // again.
        if (_instance == null) {
            _instance = new MHCrossPromo(context);
        } else {
            _instance.setContext(context);
        }
        return _instance;
    }

    private void setContext(Activity context) {
        this.context = context;
        // The banner manager is rebound too, so it uses the same activity as the lifecycle
        // callbacks.
        this.bannerManager.setContext(context);
    }

    public void onStart() {
        // Each lifecycle method prunes dead callbacks first, then passes the current activity to
        // every live one.
        cleanupActivityCallbacks();
        for (Map.Entry<String, WeakReference<ActivityCallbacks>> cb : activityCallbacks.entrySet()) {
            if (cb.getValue().get() != null) {
                cb.getValue().get().onStart(context);
            }
        }
    }

    public void onStop() {
        cleanupActivityCallbacks();
        for (Map.Entry<String, WeakReference<ActivityCallbacks>> cb : activityCallbacks.entrySet()) {
            if (cb.getValue().get() != null) {
                cb.getValue().get().onStop(context);
            }
        }
    }

    public void onResume() {
        cleanupActivityCallbacks();
        for (Map.Entry<String, WeakReference<ActivityCallbacks>> cb : activityCallbacks.entrySet()) {
            if (cb.getValue().get() != null) {
                cb.getValue().get().onResume(context);
            }
        }
    }

    public void onPause() {
        cleanupActivityCallbacks();
        for (Map.Entry<String, WeakReference<ActivityCallbacks>> cb : activityCallbacks.entrySet()) {
            if (cb.getValue().get() != null) {
                cb.getValue().get().onPause(context);
            }
        }
    }

    public void onDestroy() {
        cleanupActivityCallbacks();
        for (Map.Entry<String, WeakReference<ActivityCallbacks>> cb : activityCallbacks.entrySet()) {
            if (cb.getValue().get() != null) {
                cb.getValue().get().onDestroy(context);
            }
        }
    }

    private void cleanupActivityCallbacks() {
        // Removal goes through the iterator so entries can be dropped during traversal without a
        // ConcurrentModificationException.
        Iterator it = activityCallbacks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WeakReference<ActivityCallbacks>> e = (Map.Entry<String, WeakReference<ActivityCallbacks>>) it.next();
            if (e.getValue().get() == null) {
                it.remove();
            }
        }
    }

    /**
     * Attach a placement zone that doesn't need an ad banner view group.
     */
    public void attachWithoutView(MHxPromo.PlacementZone placementZone) {
        if (!isEnabled) {
            return;
        }
        this.bannerManager.attachWithoutView(placementZone);
    }

    /**
     * Attach cross promo view to your activity with ad banner group view.
     */
    public void attachView(MHxPromo.PlacementZone placementZone, ViewGroup viewGroup) {
        if (!isEnabled) {
            return;
        }
        this.bannerManager.attachView(placementZone, viewGroup);
    }

    public void forceReload() {
        if (isEnabled) {
            this.bannerManager.init();
        }
    }

    public void attachActivityCallback(String id, ActivityCallbacks activityCallbacks) {
        // Only a weak reference is kept, so the caller must hold the callback strongly or it is
        // dropped at a later dispatch.
        this.activityCallbacks.put(id, new WeakReference<ActivityCallbacks>(activityCallbacks));
    }

    public boolean hasValidBanners(MHxPromo.PlacementZone placementZone) {
        if (!isEnabled) {
            return false;
        }
        return this.bannerManager.hasValidBanners(placementZone);
    }

    /**
     * Display new banner: waits up to ten seconds for the banners to load, then refreshes on the UI thread.
     */
    public void display(final MHxPromo.PlacementZone placementZone, final MHxPromoCallback callback) {
        if (!isEnabled) {
            return;
        }
        // Parameter checks and detached-view cleanup run on the calling thread before the wait
        // starts.
        this.bannerManager.checkAllParams();
        this.bannerManager.cleanupDeattachedViews(false);
        // A separate thread lets the caller return at once; the callback reaches the manager only
        // if loading finishes within the wait, otherwise nothing is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int c = 0;
                // Ten checks with one-second sleeps give about ten seconds; if initialized turns
                // true at the third check, refresh is posted after about two seconds of sleeping.
                while (c != 10) {
                    try {
                        c++;
                        if (bannerManager.initialized) {
                            Log.d("MHWR", "done loading...");
                            // Views are refreshed only on the UI thread of the activity held when
                            // the check succeeds.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("MHWR", "refreshing views");
                                    bannerManager.refresh(placementZone, callback);
                                }
                            });
                            break;
                        } else {
                            Log.d("MHWR", "not loaded sleeping a bit");
                            try {
                                // An interrupted sleep is ignored, and the loop keeps counting.
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // Any other failure, such as a null context, ends the wait without calling
                        // the callback.
                        Log.e("MHXP", "Ad Display failed.. " + e.getMessage());
                        break;
                    }
                }
            }
        }).start();
    }
}
