/*
 * Logs one app event through AnalyticsHelper and checks, on a local server that records requests,
 * what the analytics layer posts to the collector. Each test starts a new app process, clears the
 * server's recorded requests and only then initialises MHAnalyticsHelper, so the first batch it
 * sees comes from this test. The batch travels as a Base64 "data" parameter holding JSON. The
 * second test has the collector refuse one request and expects the same batch to arrive again
 * after a forced send.
 */
package com.solvavex.solitaire.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.SolitaireApplication;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    @Test
    public void anAppEventIsKeptByMhAnalyticsAndSentToTheCollector() throws Exception {
        RunningApp.newProcess();
        StandInServer server = StandInServer.start();
        // Earlier requests are dropped so that batches(server, 1) counts only this test's traffic.
        server.clear();
        MHAnalyticsHelper.init((SolitaireApplication) RuntimeEnvironment.getApplication(), "device-1");

        AnalyticsHelper.logEvent("EV_GAME_START", AnalyticsHelper.getRoundParams(2));

        List<StandInServer.Request> batches = batches(server, 1);
        // The "data" parameter is Base64 of UTF-8 JSON; decoding it lets the test look for the
        // device id and the event key as plain text.
        String batch = new String(Base64.getDecoder().decode(batches.get(0).param("data")), StandardCharsets.UTF_8);
        assertTrue(batch, batch.contains("\"dID\":\"device-1\""));
        // The key joins the category, the event name and the round parameter, so round 2 yields
        // "default_category.EV_GAME_START.round=2".
        assertTrue(batch, batch.contains("\"e\":\"default_category.EV_GAME_START.round=2\""));
    }

    @Test
    public void aBatchTheCollectorRefusesIsSentAgain() throws Exception {
        RunningApp.newProcess();
        StandInServer server = StandInServer.start();
        server.clear();
        // The refusal is set up before init so that the very first batch is the one rejected.
        server.refuseNext("logs.gamestudio.example");
        MHAnalyticsHelper.init((SolitaireApplication) RuntimeEnvironment.getApplication(), "device-1");

        AnalyticsHelper.logEvent("EV_GAME_START", AnalyticsHelper.getRoundParams(2));
        batches(server, 1);
        // Resending is triggered by hand instead of waiting for a retry timer; the repeated batch
        // must carry identical data.
        MHAnalytics.getInstance(RuntimeEnvironment.getApplication()).forceSendNow();

        List<StandInServer.Request> batches = batches(server, 2);
        assertEquals(batches.get(0).param("data"), batches.get(1).param("data"));
    }

    /** The batches the collector has received, once there are count of them. */
    private static List<StandInServer.Request> batches(StandInServer server, int count) throws InterruptedException {
        List<StandInServer.Request> batches;
        // Polls every 100 ms for at most 100 rounds, about ten seconds, and stops as soon as count
        // requests have arrived.
        int waits = 0;
        do {
            Thread.sleep(100);
            batches = server.requests("logs.gamestudio.example", "/tracking-mobs-android.json");
        } while (batches.size() < count && ++waits < 100);
        // Exactly count is required, so an extra resend fails the test as well as a missing one.
        assertEquals(count, batches.size());
        return batches;
    }
}
