package com.solvavex.solitaire.helpers;

import android.content.Context;

import com.solvavex.build.ApiKeys;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.helpers.sdk.GrowMobileSDK;
import com.solvavex.solitaire.modules.IModule;

import net.zenvevik.android.utils.Logger;

/**
 * Module that starts the embedded GrowMobileSDK (ModuleManager adds it when FT_GROWMOBILE is on), so that
 * GrowMobileSDK.reportOpen / reportInAppPurchase have an instance to report through.
 */
public class GrowMobileHelper implements IModule {

    public GrowMobileHelper(Context c) {
        try {
            Context appContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
            GrowMobileSDK.initialize(appContext,
                    ApiKeys.TrackingAcquisition.GrowMobile.appKey,
                    ApiKeys.TrackingAcquisition.GrowMobile.appSecret);
            Logger.d("GrowMobileSDK initialized");
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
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
        // the sdk is one instance for the whole process
        return true;
    }
}
