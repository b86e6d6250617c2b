/*
 * Exercises EvoDrawer inside a Robolectric activity. Before each test the app's drawer setup runs,
 * the drawer is enabled, a Tools object is registered so that its annotated method shows up as a
 * labelled action, and the drawer is opened and settled. One test clicks that action by its label
 * and expects the method to have run and the drawer to be closed. The other opens the handle's
 * popup menu, checks the module entries and picks System.
 */
package net.zenvevik.evo.drawer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import net.zenvevik.evo.EvoApp;
import net.zenvevik.evo.R;
import net.zenvevik.evo.drawer.annotations.Debug;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class EvoDrawerTest {

    /**
     * Registered as global tools; the test reads tutorialReset to learn whether the drawer invoked
     * the annotated method.
     */
    public static class Tools {
        boolean tutorialReset;

        /**
         * This label is the text the test searches for in the drawer content to find and click the
         * action.
         */
        @Debug.Action(label = "Reset tutorial")
        public void resetTutorial() {
            tutorialReset = true;
        }
    }

    private EvoDrawer drawer;
    private Tools tools = new Tools();
    private Activity activity;

    @Before
    public void attachToAnActivity() {
        Application application = RuntimeEnvironment.getApplication();
        EvoApp.setupDrawer(application);
        drawer = EvoDrawer.get(application);
        drawer.setEnabled(true);
        drawer.registerGlobal(tools);

        // The activity is built only after the drawer is set up and the tools are registered, and
        // the tests then expect the drawer layout inside it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        drawer.open();
        // Lets the opening slide finish, so each test starts with the drawer fully open.
        settle();
    }

    @Test
    public void opensAndRunsTheAnnotatedDebugAction() {
        assertNotNull(activity.findViewById(R.id.evo_drawer_layout));
        assertTrue(drawer.isOpen());

        viewWithText(drawer.getDrawerContentView(), "Reset tutorial").performClick();
        // Settles again so the closing slide ends before isOpen is checked.
        settle();

        assertTrue(tools.tutorialReset);
        assertFalse(drawer.isOpen());
    }

    @Test
    public void switchesToEachModuleFromThePopupMenu() {
        activity.findViewById(R.id.drawer_popup_handle).performClick();
        // Returns the last popup shown, which is the one the handle's click just opened.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();

        assertNotNull(moduleItem(popup, "Preference Viewer"));
        assertNotNull(moduleItem(popup, "User Interface"));
        assertNotNull(moduleItem(popup, "Feedback"));
        // Picking System goes through the popup's own item click listener, the same path a user's
        // choice takes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(moduleItem(popup, "System"));
        // Idling runs the main-looper work the selection posted before the new content is
        // searched.
        idle();

        assertNotNull(viewWithText(drawer.getDrawerContentView(), "Max heap"));
    }

    /**
     * Returns the first item whose title equals name, or null, which makes the assertNotNull
     * checks fail for a missing module.
     */
    private static MenuItem moduleItem(PopupMenu popup, String name) {
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(name)) return popup.getMenu().getItem(i);
        }
        return null;
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so the
     * first of possibly several matches is returned; an empty result fails with the text named.
     */
    private static View viewWithText(ViewGroup root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the drawer's slide to its end: the drawer layout moves its panel while it is drawn. */
    private void settle() {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size, and drawing into it each frame is what moves the
        // drawer's panel along.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms idle the looper for 960 ms in all.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
