/*
 * Robolectric tests of the magic store. They open the store from the main menu, or from a tourney
 * start with no magic left, and read each row's quantity and buy-button text as the user sees
 * them. Purchases through the default helper and through AmazonMagicHelper are expected to fail,
 * leaving the available magic at FREE_MAGIC_AT_REGISTRATION and the user not marked as a buyer.
 * rows and row turn row views into strings of the form quantity, a space, then button text, for
 * the assertions.
 */
package com.solvavex.solitaire.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.modals.MagicStoreFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreZeroFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The magic store over the billing stand-ins: its packs come from the product catalogue, and buying ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MagicStoreTest {

    @Test
    public void theMainMenuStoreListsThePacksOfTheCatalogue() {
        RunningApp app = RunningApp.returning().click(R.id.btnOpenMagicStore);

        // getClass equality rather than instanceof, so a subclass of MagicStoreFragment would
        // fail.
        assertEquals(MagicStoreFragment.class, app.modal().getClass());
        // the regular packs, largest first, and today's free magic in the last row
        assertEquals(Arrays.asList("400 Buy now\n$19.99", "150 Buy now\n$9.99", "60 Buy now\n$4.99",
                "25 Buy now\n$1.99", "1 free magic"), rows((ViewGroup) app.view(R.id.itemContainer)));
    }

    @Test
    public void aPurchaseEndsUnpaidInTheFailureAlert() {
        RunningApp app = RunningApp.returning().click(R.id.btnOpenMagicStore).click(R.id.btnBuyMagic);

        assertEquals(app.activity.getString(R.string.purchase_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A failed purchase leaves the balance, the buyer flag and the open store as they were.
        assertEquals(MagicHelper.FREE_MAGIC_AT_REGISTRATION, app.activity.getMagicHelper().getAvailableMagic());
        assertFalse(MagicHelper.isUserBuyer(app.activity));
        assertEquals(MagicStoreFragment.class, app.modal().getClass());
    }

    @Test
    public void withNoMagicLeftTheCooldownsStartOpensTheZeroMagicStore() {
        RunningApp app = RunningApp.returning();
        // a user who played after the first tourneys, waits for the next one, and has claimed and spent all magic
        app.activity.getTourneyHelper().setGamesPlayed(10);
        app.activity.getTourneyHelper().startTourneyWait();
        MagicHelper magic = app.activity.getMagicHelper();
        // The free magic is claimed first, then whatever is available is subtracted, so the
        // balance ends at exactly zero whatever the claim added: 5 available gives
        // addFreeMagic(-5), which leaves 0.
        magic.claimFreeMagic();
        magic.addFreeMagic(-magic.getAvailableMagic());

        app.click(R.id.btnMainMenuStartTourney).click(R.id.btnStartTourney);

        assertEquals(MagicStoreZeroFragment.class, app.modal().getClass());
        List<String> rows = new ArrayList<>();
        // The zero-magic store's rows are read by the fixed ids in childIds, in that order, not by
        // walking a container.
        for (int row : MagicStoreZeroFragment.childIds) {
            rows.add(row(app.activity.findViewById(row)));
        }
        // This store offers only three packs, the 10 pack among them, and has no free-magic row.
        assertEquals(Arrays.asList("60 Buy now\n$4.99", "25 Buy now\n$1.99", "10 Buy now\n$0.99"), rows);
    }

    @Test
    public void onAmazonTheStoreListsThePacksAndAPurchaseEndsUnpaid() {
        RunningApp app = RunningApp.returning();
        // as GameFragmentActivity creates it when the build's store is Amazon
        MagicHelper amazon = new AmazonMagicHelper(app.activity);
        // Initialised with the same SKU list the sales helper holds; the 500 ms run lets the
        // catalogue arrive before hasStoreItems is checked.
        amazon.init(app.activity.getSalesHelper().getSkuList());
        app.run(500);

        assertTrue(amazon.hasStoreItems());
        List<Integer> packs = new ArrayList<>();
        for (MagicStoreItem item : amazon.getStoreItems()) {
            packs.add(item.getQuantity());
        }
        // The Amazon catalogue lists five packs, largest first.
        assertEquals(Arrays.asList(400, 150, 60, 25, 10), packs);

        // The callback adds to this list, so the check below also proves the callback ran exactly
        // once.
        final List<Boolean> outcome = new ArrayList<>();
        amazon.buyItem(amazon.getStoreItems().get(0), new MagicHelper.PurchaseCallback() {
            @Override
            public void onComplete(boolean ok) {
                outcome.add(ok);
            }
        });
        app.run(500);
        assertEquals(Arrays.asList(false), outcome);
        assertEquals(MagicHelper.FREE_MAGIC_AT_REGISTRATION, amazon.getAvailableMagic());
    }

    private static List<String> rows(ViewGroup container) {
        List<String> rows = new ArrayList<>();
        // One string per child, in layout order.
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(row(container.getChildAt(i)));
        }
        return rows;
    }

    /** A store row as the user reads it: the magic it gives, and its buy button. */
    private static String row(View row) {
        // The button text can hold its own line break, as in "Buy now\n$4.99".
        return ((TextView) row.findViewById(R.id.txtMagicQuantity)).getText() + " "
                + ((Button) row.findViewById(R.id.btnBuyMagic)).getText();
    }
}
