/*
 * Demo screen that configures MHAnalytics with a tracking URL, a send interval and user
 * identifiers, then sends sample events and one page view.
 */
package com.solvavex.networking;

import android.app.Activity;
import android.os.Bundle;

import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.networking.MHAnalytics.MHAnalyticsConfig;
import com.solvavex.networking.MHAnalytics.MHAnalyticsUserConfig;

public class DemoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main);



        // Both configs are applied before the first send, so the sample calls below run with them
        // in place.
        MHAnalytics mhAnalytics = MHAnalytics.getInstance(this);
        MHAnalyticsConfig config = new com.solvavex.networking.MHAnalytics.MHAnalyticsConfig();
        config.setAnalyticsURL("https://demo-game.analytics-host.example/tracking-sa-android.json");
        config.setSendInterval(10);
        mhAnalytics.setConfig(config);

        MHAnalyticsUserConfig userConfig = new com.solvavex.networking.MHAnalytics.MHAnalyticsUserConfig();
        userConfig.sessionID = "session_id_hash";
        userConfig.facebookID = "facebook_id_hash";
        userConfig.deviceID = "unique_device_hash";
        mhAnalytics.setUserConfig(userConfig);

        // The same event name is sent once with a string value and once with an int value.
        MHAnalytics.getInstance(this).sendEvent("test_event", "1");
        MHAnalytics.getInstance(this).sendEvent("test_event", 1);
        MHAnalytics.getInstance(this).sendPage("Main Activity");

        MHAnalytics.getInstance(this).sendEvent("test_event_x", "2");
    }
}
