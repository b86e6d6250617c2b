/*
 * Checks the activity's start and how it changes the system screen timeout. The first test builds
 * the activity straight away and idles the looper before looking at the game container. The second
 * sets a 15 s timeout, then checks that the app raises it to 20 s while shown and puts back 15 s
 * once stopped.
 */
package com.solvavex.solitaire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.modals.MainMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheMainMenu() {
        StandInServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work the start posts runs only when the looper idles; the menu shows after it.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer);
        assertTrue(shown instanceof MainMenuFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void theUsersScreenTimeoutIsLongerOnlyWhileTheAppIsShown() {
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        RunningApp app = RunningApp.returning();
        // Two rounds: the second shows that the value put back after a return is still the user's
        // 15000, not the app's 20000.
        for (int i = 0; i < 2; i++) {
            assertEquals("shown", 20000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 0));
            app.lifecycle().pause().stop();
            assertEquals("left with Home", 15000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 0));
            app.lifecycle().restart().resume();
        }
    }
}
