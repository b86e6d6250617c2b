/*
 * Drives Ixty end to end against a local StandInServer. After Init with a key and secret,
 * LogPurchase must lead, asynchronously, to a POST to api.ixty.io whose path is under /installs/
 * and ends in /purchases, carrying the order id and the key header. GetSuggestedSKUs must then
 * hand back the sku that was logged.
 */
package ixty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IxtyTest {

    @Test
    public void aPurchaseGoesThroughTheQueueToTheLiveEndpointAndIsSuggestedBack() throws Exception {
        StandInServer server = StandInServer.start();
        server.clear();
        Ixty.Init(RuntimeEnvironment.getApplication(), "key-1", "secret-1");

        Ixty.LogPurchase("100_magic", "order-7", 1400000000000L);

        List<StandInServer.Request> purchases;
        // One counter serves both polling loops: up to 100 tries of 100 ms for the purchase, then
        // the suggestion loop counts on to 200, so the whole test waits at most about 20 seconds.
        int waits = 0;
        do {
            Thread.sleep(100);
            // Sleeping lets the background work go on, and idling the main looper runs whatever it
            // posted there, since Robolectric's main looper does not advance by itself.
            shadowOf(Looper.getMainLooper()).idle();
            purchases = server.requests("api.ixty.io", "/installs/");
        } while (!lastEndsWith(purchases, "/purchases") && ++waits < 100);
        StandInServer.Request purchase = purchases.get(purchases.size() - 1);
        assertEquals("POST", purchase.method);
        // The body text doubles as the failure message, so a miss shows what was actually sent.
        assertTrue(purchase.bodyText(), purchase.bodyText().contains("order-7"));
        assertEquals("key-1", purchase.headers.get("X-Ixty-Key").get(0));

        List<SortedMap<String, String>> suggested = new ArrayList<>();
        // The error callback rethrows as an AssertionError, so any error reported here fails the
        // test instead of being ignored.
        Ixty.GetSuggestedSKUs(suggested::add, error -> { throw new AssertionError(error); });
        while (suggested.isEmpty() && ++waits < 200) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // SortedMap.toString renders the single entry, keyed "001", with the sku logged above.
        assertEquals("{001=100_magic}", suggested.get(0).toString());
    }

    /**
     * Only the newest request counts, so the loop keeps waiting until the purchase is the last one
     * seen; an empty list gives false.
     */
    private static boolean lastEndsWith(List<StandInServer.Request> requests, String suffix) {
        return !requests.isEmpty() && requests.get(requests.size() - 1).path.endsWith(suffix);
    }
}
