/*
 * Starts DemoActivity in a new app process and checks that its analytics events reach the
 * collector in one batch and are then removed from the local events table. The test polls
 * StandInServer's recorded requests and the table's row count, then turns analytics off before
 * asserting.
 */
package com.solvavex.networking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.DatabaseUtils;

import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.networking.MHAnalytics.MHAnalyticsConfig;
import com.solvavex.networking.MHAnalytics.db.MHAnalyticsSQLiteHelper;
import com.solvavex.solitaire.ui.RunningApp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void sendsItsEventsToTheCollectorAndDropsThemOnceAccepted() throws Exception {
        RunningApp.newProcess();
        StandInServer server = StandInServer.start();
        server.clear();
        Activity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        MHAnalyticsSQLiteHelper events = new MHAnalyticsSQLiteHelper(activity);

        List<StandInServer.Request> batches;
        long unsent;
        int waits = 0;
        do {
            Thread.sleep(100);
            batches = server.requests("demo-game.analytics-host.example", "/tracking-sa-android.json");
            unsent = DatabaseUtils.queryNumEntries(events.getReadableDatabase(), MHAnalyticsSQLiteHelper.TABLE_EVENTS);
        } while ((batches.isEmpty() || unsent > 0) && ++waits < 100);
        MHAnalyticsConfig off = new MHAnalyticsConfig();
        off.isEnabled = false;
        MHAnalytics.getInstance(activity).setConfig(off);

        assertEquals(1, batches.size());
        // The data parameter is Base64 of the batch JSON: dID is the device id and e the list of
        // events.
        JSONObject batch = new JSONObject(new String(Base64.getDecoder().decode(batches.get(0).param("data")), StandardCharsets.UTF_8));
        assertEquals("unique_device_hash", batch.getString("dID"));
        JSONArray sent = batch.getJSONArray("e");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) {
            names.add(sent.getJSONObject(i).getString("e") + "=" + sent.getJSONObject(i).getString("v"));
        }
        // The events are sorted, so their order in the batch is not part of the check.
        Collections.sort(names);
        assertEquals(Arrays.asList("screen_view=Main Activity", "test_event=1", "test_event=1", "test_event_x=2"), names);
        assertEquals(0, unsent);
    }
}
