/*
 * Walks World Tour as a returning user reaches it, on a 411×891 dp screen with Robolectric's
 * native graphics, so images from the archive decode at their real sizes. returningUser writes the
 * control file, tourney wins, the World Tour tutorial flag and free storage before the app starts.
 * openWorldTour clicks the menu button and waits for the map or its tutorial. Progress travels in
 * MobileWT requests, whose "data" maps city ids to stars and whose "progress" is a number. Some
 * tests post such progress through RunningApp.postedByAnotherDevice before the start and then
 * check the map. city, marker and resource find cities on the map and read the drawables they
 * show.
 */
package com.solvavex.solitaire.worldtour;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.gameboard.GameFragment;
import com.solvavex.solitaire.worldtour.ui.view.CloudAnimatedView;
import com.solvavex.solitaire.worldtour.ui.view.city.CityView;
import com.solvavex.solitaire.worldtour.ui.view.map.MultiLayerListView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/** World Tour from the main menu's button: its Facebook gate, the map and its archives, a city's tourney and its win. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTourTest {

    /**
     * API host whose requests the tests count and read; WORLD_TOUR_API is the World Tour sync path
     * on it.
     */
    private static final String API = "api.gamestudio.example";
    private static final String WORLD_TOUR_API = "/mobs/v1/MobileWT";

    @Before
    public void forgetThePlayers() {
        // Clears StandInServer before each test, so requests and progress from another test don't
        // carry over.
        StandInServer.start().clear();
    }

    @Test
    public void opensTheMapBehindTheFacebookGateOnceTheArchiveIsIn() throws Exception {
        RunningApp app = openWorldTour(returningUser(true));

        List<StandInServer.Request> requests = StandInServer.get().requests(API, "/mobs/v1/");
        // The first request under /mobs/v1/ is the Facebook login, and World Tour's sync follows
        // with exactly one request.
        assertEquals("the Facebook gate first", "/mobs/v1/FacebookLogin", requests.get(0).path);
        assertEquals("then World Tour's sync", 1, StandInServer.get().requests(API, WORLD_TOUR_API).size());
        // The archive is fetched exactly once, from the directory for the screen's density.
        assertEquals(1, StandInServer.get().requests("cdn.gamestudio.example", "/release-1/static/mobile/worldtour/"
                + WorldTourArchiveHandler.getDensityDir(app.activity) + "/archive_1.zip").size());
        // The extracted slice and the 30 rows of the countries table show that the archive was
        // unpacked and loaded.
        assertTrue(new File(app.activity.getFilesDir(), "worldtour/slice4.jpg").exists());
        WorldTourDbHelper db = new WorldTourDbHelper(app.activity);
        assertEquals(30, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "countries"));
        db.close();

        ViewGroup loading = (ViewGroup) app.activity.findViewById(R.id.worldTourAnimationOverlay);
        // A scale above 1 shows the loading circles' animation ran before the overlay was hidden.
        assertTrue("the loading circles grew", loading.getChildAt(0).getScaleX() > 1);
        assertEquals("and are gone", View.GONE, loading.getVisibility());
        assertNotNull(app.view(R.id.btnClose));
        MultiLayerListView map = (MultiLayerListView) app.view(R.id.listView);
        // France is the map's last child, at the bottom, and its slice decodes 480 pixels wide
        // from the archive.
        View france = map.getChildAt(map.getChildCount() - 1).findViewById(R.id.img);
        assertEquals("France's slice from the archive", 480, ((ImageView) france).getDrawable().getIntrinsicWidth());
        assertTrue(RunningApp.onScreen(marker(app, "Paris")));
        assertTrue(RunningApp.onScreen(marker(app, "Dijon")));
    }

    @Test
    public void theMapScrollsUpAndLoadsTheNextSlices() throws Exception {
        RunningApp app = openWorldTour(returningUser(true));
        MultiLayerListView map = (MultiLayerListView) app.view(R.id.listView);
        // Child 0, the top of the map, holds Italy's slice, which has no image until it scrolls
        // into view.
        assertNull("Italy's slice not loaded yet", ((ImageView) map.getChildAt(0).findViewById(R.id.img)).getDrawable());

        // Dragging the finger down from y 100 to 600 moves the map toward its top.
        drag(app, map, 100, 600);

        // After the drag, every child of the map holds its slice image.
        for (int i = 0; i < map.getChildCount(); i++) {
            assertNotNull(((ImageView) map.getChildAt(i).findViewById(R.id.img)).getDrawable());
        }
        assertTrue(RunningApp.onScreen(marker(app, "Bari")));
        assertTrue(RunningApp.onScreen(marker(app, "Rome")));
        assertNull("the loading banner is gone", app.view(R.id.container_loading));
    }

    @Test
    public void aCityStartsItsTourneyAndItsWinComesBackToTheMap() throws Exception {
        RunningApp app = openWorldTour(returningUser(true));
        // Paris is city 1, and winning it gives three stars.
        winTourney(app, "Paris");

        // The win screen shows the city's name, all three stars and the next city, Lyon.
        assertEquals("Paris", ((TextView) app.view(R.id.mainMenuPlayTv)).getText().toString());
        for (int star : new int[] {R.id.imgStarLeft, R.id.imgStarCenter, R.id.imgStarRight}) {
            assertTrue(app.activity.findViewById(star).isShown());
        }
        assertEquals("Lyon", ((TextView) app.view(R.id.txtNextCityName)).getText().toString());
        StandInServer.Request progress = last(StandInServer.get().requests(API, WORLD_TOUR_API));
        // The last sync sends city 1 with 3 stars and progress 2.
        assertEquals("{\"1\":3}", progress.param("data"));
        assertEquals("2", progress.param("progress"));

        // Closing the win screen, followed by 4 seconds of running, returns to the map.
        app.click(R.id.btnClose).run(4000);

        assertEquals(R.drawable.wt_city_stars_3, resource(city(app, "Paris").findViewById(R.id.imgStars)));
        // Paris's marker turns finished, and Lyon's becomes the current city.
        assertEquals(R.drawable.wt_city_finished, resource(marker(app, "Paris")));
        assertEquals(R.drawable.wt_city_current, resource(marker(app, "Lyon")));
    }

    @Test
    public void theWinOffersTheNextCitysTourney() throws Exception {
        RunningApp app = openWorldTour(returningUser(true));
        winTourney(app, "Paris");

        app.click(R.id.btnPlayNextCity).run(3000);

        assertNotNull(app.view(R.id.pileContainer));
        // The selected city becomes 2, and the board's piles show that its tourney started.
        assertEquals(2, app.activity.getTourneyHelper().getSelectedCity());
    }

    @Test
    public void theGameApiKeepsTheProgressForTheNextStart() throws Exception {
        // Stores progress for the local Facebook user before the app starts: city 1 with 3 stars
        // and progress 2.
        RunningApp.postedByAnotherDevice("MobileWT?fbID=" + LoginManager.LOCAL_USER_ID,
                "data=" + URLEncoder.encode("{\"1\":3}", "UTF-8") + "&progress=2");

        RunningApp app = openWorldTour(returningUser(true));

        // The map shows that progress just as it does after winning Paris on this device.
        assertEquals(R.drawable.wt_city_stars_3, resource(city(app, "Paris").findViewById(R.id.imgStars)));
        assertEquals(R.drawable.wt_city_current, resource(marker(app, "Lyon")));
        MultiLayerListView map = (MultiLayerListView) app.view(R.id.listView);
        String clouds = "";
        // Joins the texts of the clouds in layer 2 with "|", so a failed check prints all of them.
        for (int i = 0; i < map.getChildCount(2); i++) {
            clouds += ((CloudAnimatedView) map.getChildAt(i, CloudAnimatedView.class)).getCloudText().getText() + "|";
        }
        // Worked: 3 stars held against the 20 that Italy needs leaves 17.
        assertTrue(clouds, clouds.contains("You need 17 more stars in France to enter Italy"));
    }

    @Test
    public void theLastCityOfACountryOpensTheNextWithEnoughStars() throws Exception {
        // France's other cities hold 17 stars: the last one's first win, with 3, brings the 20 that open Italy
        assertEquals("16", progressAfterTheLastCityOfFrance(2));
    }

    @Test
    public void theLastCityOfACountryKeepsTheNextShutWithoutEnoughStars() throws Exception {
        // Worked: 15 + 1 + 3 = 19 stars, one short of 20, so progress stays at 15 instead of 16.
        assertEquals("15", progressAfterTheLastCityOfFrance(1));
    }

    private static String progressAfterTheLastCityOfFrance(int starsOfNantes) throws Exception {
        // Cities 1 to 5 hold 3 stars each, 15 in all, and city 6 holds starsOfNantes; progress
        // starts at 15.
        RunningApp.postedByAnotherDevice("MobileWT?fbID=" + LoginManager.LOCAL_USER_ID, "data=" + URLEncoder.encode(
                "{\"1\":3,\"2\":3,\"3\":3,\"4\":3,\"5\":3,\"6\":" + starsOfNantes + "}", "UTF-8") + "&progress=15");
        RunningApp app = openWorldTour(returningUser(true));
        winTourney(app, "Dijon");
        // Returns the progress sent in the last sync after winning Dijon.
        return last(StandInServer.get().requests(API, WORLD_TOUR_API)).param("progress");
    }

    @Test
    public void theFirstVisitShowsTheTutorialBeforeTheMap() throws Exception {
        // With the tutorial flag still set, the World Tour pager shows before the map.
        RunningApp app = openWorldTour(returningUser(false));

        assertNotNull(app.view(R.id.pagerWorldTour));
        // Two Continue clicks, each followed by running, pass the tutorial; afterwards the pager
        // is gone and Paris shows on the map.
        app.run(3000).click(R.id.btnContinue).run(3000);
        app.click(R.id.btnContinue).run(4000);

        assertNull(app.view(R.id.pagerWorldTour));
        assertTrue(RunningApp.onScreen(marker(app, "Paris")));
    }

    /** A user past the first tourneys whose last start kept the CDN's control file, with room on the device. */
    private static RunningApp returningUser(boolean seenTutorial) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File control = new File(System.getProperty("standin.files"),
                "cdn.gamestudio.example/release-1/static/mobile/control/android/google/update.json");
        context.getSharedPreferences("control", 0).edit()
                .putString("control", new String(Files.readAllBytes(control.toPath()), UTF_8)).commit();
        TourneyHelper tourneys = new TourneyHelper(context);
        // Enough tourney wins to put the user past the first-time tourneys.
        tourneys.setTotalTourneyWins(TourneyHelper.MIN_TOURNEYS_WON_FTUE_DURATION.get());
        // The flag is the inverse of seenTutorial: true means the tutorial still shows.
        tourneys.setWorldTourFtue(!seenTutorial);
        // Registers a data partition of 1,048,576 blocks, with 262,144 free and 262,144 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // The app starts last, so it reads the preferences and storage set above.
        return RunningApp.returning();
    }

    /** Clicks World Tour and waits for the map (or its tutorial) while the archive comes in. */
    private static RunningApp openWorldTour(RunningApp app) {
        app.click(R.id.btnMainMenuStartWorldTour);
        // Waits up to 100 × 100 ms for either the map list or the tutorial pager, then runs 500 ms
        // more.
        for (int i = 0; i < 100 && app.view(R.id.listView) == null && app.view(R.id.pagerWorldTour) == null; i++) {
            app.run(100);
        }
        return app.run(500);
    }

    /** Taps the city on the map, plays its tourney and wins its three games with the four kings. */
    private static void winTourney(RunningApp app, String city) {
        assertTrue(RunningApp.onScreen(marker(app, city)));
        city(app, city).performClick();
        app.run(1000).click(R.id.btnClose).run(3000);
        for (Player opponent : app.activity.getCurrentTourney().getOpponents()) {
            // Every opponent must come from the country of city id 1, whichever city was tapped.
            assertEquals(app.activity.getWorldTour().getCityForId(1).getCountryId().intValue(), opponent.getCountry());
        }
        for (int round = 1; round <= 3; round++) {
            GameFragment game = null;
            // The ternary keeps the last GameFragment found among the manager's fragments.
            for (Fragment fragment : app.activity.getSupportFragmentManager().getFragments()) {
                game = fragment instanceof GameFragment ? (GameFragment) fragment : game;
            }
            assertNotNull("round " + round, game);
            // Ends the round with a win through the fragment's own method, then runs 5 seconds
            // before the next round or the win screen.
            game.finishGame_WIN_4K();
            app.run(5000);
        }
    }

    private static View city(RunningApp app, String name) {
        MultiLayerListView map = (MultiLayerListView) app.activity.findViewById(R.id.listView);
        // Only the city layer is searched, and a city is matched by the text of its name label.
        for (int i = 0; i < map.getChildCount(MultiLayerListView.LAYER_CITY); i++) {
            View city = map.getChildAt(i, CityView.class);
            if (name.equals(((TextView) city.findViewById(R.id.txtName)).getText().toString())) {
                return city;
            }
        }
        // A city that is not found fails the test with its name.
        throw new AssertionError(name + " not on the map");
    }

    private static View marker(RunningApp app, String city) {
        return city(app, city).findViewById(R.id.imgCity);
    }

    private static int resource(View image) {
        // Robolectric's shadow records the resource id the drawable was created from.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static StandInServer.Request last(List<StandInServer.Request> requests) {
        // Returns the last recorded request; an empty list throws IndexOutOfBoundsException.
        return requests.get(requests.size() - 1);
    }

    private static void drag(RunningApp app, View view, int fromY, int toY) {
        long time = SystemClock.uptimeMillis();
        // All events share one downTime, and each MOVE is stamped 100 ms after the one before.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        int step = fromY < toY ? 25 : -25;
        // Worked: from 100 to 600 the step is +25 and the loop stops at 625, sending twenty MOVEs
        // at 125 through 600; the distance must be a multiple of 25 for y ever to equal toY +
        // step.
        for (int y = fromY + step; y != toY + step; y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 100, MotionEvent.ACTION_MOVE, 100, y, 0));
            app.run(100);
        }
        // Sends UP at toY, then gives the scroll and the slice loads 2 seconds.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, toY, 0));
        app.run(2000);
    }

}
