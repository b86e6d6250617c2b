/*
 * Robolectric tests that drive the app through RunningApp and check what it posts to the game API,
 * by reading the requests StandInServer has recorded under /mobs/v1/ plus an action name. Each
 * test starts from a cleared server and ends with the two Facebook sync flags and the GCM flag set
 * to false, so a flag one test turns on does not carry into the next. await advances the app's
 * clock until the wanted number of requests for an action has arrived, and data parses the JSON
 * that a request carries in its data parameter.
 */
package com.solvavex.solitaire.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.facebook.login.LoginManager;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.gameboard.BoardUser;

import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the app sends to the game API and takes from it: game results, the user's synced data, the push token. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
public class GameApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void clearTheServer() {
        // The server is cleared after starting, so requests left over from earlier tests do not
        // count toward the totals that await checks.
        server = StandInServer.start();
        server.clear();
    }

    @After
    public void featuresBackToTheBuild() {
        // All three flags are set to false whether or not the test turned them on; the sync and
        // GCM tests rely on this to undo their Config.set calls.
        Config.set(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD.get(), false);
        Config.set(FeatureDef.FT_FACEBOOK_DATA_SYNC_DOWNLOAD.get(), false);
        Config.set(FeatureDef.FT_GCM.get(), false);
    }

    @Test
    public void aFacebookUsersRoundIsPostedAsItsTournamentResult() {
        BoardUser.framesFollowTheLooper();
        // A returning user taps Facebook connect, and 1000 ms of app time pass before BoardUser
        // takes over at the first round.
        BoardUser user = BoardUser.atTheFirstRound(RunningApp.returning().click(R.id.btnFbConnect).run(1000));
        user.playRound();
        StandInServer.Request result = await("TournamentResult", user.app, 1).get(0);
        assertEquals(LoginManager.LOCAL_USER_ID, result.param("facebook_id"));
        // The tournament parameter is itself a JSON string, parsed here; a first-round result
        // carries stage "1".
        assertEquals("1", JsonParser.parseString(result.param("tournament")).getAsJsonObject().get("stage").getAsString());
    }

    @Test
    public void aForfeitedTourneyIsPostedToMobileStats() {
        RunningApp app = RunningApp.returning();
        app.play();
        // Waits at most 30 × 500 ms = 15 s of app time for the face-down deck view, which shows
        // that the board has been dealt.
        for (int i = 0; i < 30 && app.view(R.id.deckFaceDownReservedId) == null; i++) {
            app.run(500);
        }
        // Back is pressed at most three times, with 500 ms after each, until the Cancel button of
        // the leave prompt appears.
        for (int i = 0; i < 3 && app.view(R.id.btnCancel) == null; i++) {
            app.activity.onBackPressed();
            app.run(500);
        }
        app.click(R.id.btnCancel);
        List<StandInServer.Request> posts = await("MobileStats", app, 1);
        JsonObject results = data(posts.get(0)).getAsJsonObject("game_results");
        // The forfeit is counted under game_results, then round_1, then FORFEIT, with the value 1.
        assertEquals(1, results.getAsJsonObject("round_1").get("FORFEIT").getAsInt());
    }

    @Test
    public void withSyncOnAFacebookUserTakesTheDataItsOtherPhoneSynced() throws Exception {
        Config.set(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD.get(), true);
        Config.set(FeatureDef.FT_FACEBOOK_DATA_SYNC_DOWNLOAD.get(), true);
        // The other device's record is posted first, keyed by the local Facebook id, with
        // URL-encoded JSON holding 7 tourney wins and 20 games played.
        RunningApp.postedByAnotherDevice("MobileSync", "fbID=" + LoginManager.LOCAL_USER_ID + "&data="
                + URLEncoder.encode("{\"device_id\":\"other-phone\",\"tourney_wins\":7,\"games_played\":20}", "UTF-8"));
        RunningApp app = RunningApp.returning();
        // The installed versionCode is lowered by one only while StatsHelper records the
        // first-launch version, then restored. For example, with versionCode 30, 29 is recorded,
        // 30 is put back, and first_install_version must later read 29.
        PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        int version = installed.versionCode;
        installed.versionCode = version - 1;
        StatsHelper.setFirstLaunchVersion(context);
        installed.versionCode = version;
        app.click(R.id.btnFbConnect);
        // Three MobileSync requests are expected; the second must be a query only, and the third
        // carries the data this phone sends after merging.
        List<StandInServer.Request> syncs = await("MobileSync", app, 3);
        app.run(500);
        assertEquals("true", syncs.get(1).param("queryOnly"));
        JsonObject sent = data(syncs.get(2));
        // The local totals must equal the other phone's values plus what this phone sent: if the
        // upload reports 2 tourney wins, TourneyHelper must report 9.
        assertEquals(7 + sent.get("tourney_wins").getAsInt(), new TourneyHelper(context).getTotalTourneyWins());
        assertEquals(20 + sent.get("games_played").getAsInt(), new TourneyHelper(context).getGamesPlayed());
        assertEquals(version - 1, sent.get("first_install_version").getAsInt());
    }

    @Test
    public void theGcmRegistrationIdGoesWithTheStats() {
        Config.set(FeatureDef.FT_GCM.get(), true);
        RunningApp app = RunningApp.returning();
        app.click(R.id.btnFbConnect);
        List<StandInServer.Request> posts = await("MobileStats", app, 1);
        // The default of "" makes a missing registration id fail the non-empty check rather than
        // throw.
        String registration = context.getSharedPreferences("gcm", 0).getString("registration_id", "");
        assertFalse(registration.isEmpty());
        assertEquals(registration, data(posts.get(0)).get("push_token").getAsString());
    }

    /** The requests of this action the game API has received, once there are count of them. */
    private List<StandInServer.Request> await(String action, RunningApp app, int count) {
        // Reads once, then polls up to 50 × 100 ms = 5 s of app time. The final check is for an
        // exact count, so extra requests fail too, with the action name as the message.
        List<StandInServer.Request> found = server.requests("api.gamestudio.example", "/mobs/v1/" + action);
        for (int i = 0; i < 50 && found.size() < count; i++) {
            app.run(100);
            found = server.requests("api.gamestudio.example", "/mobs/v1/" + action);
        }
        assertEquals(action, count, found.size());
        return found;
    }


    private static JsonObject data(StandInServer.Request request) {
        // Throws if the data parameter is not a JSON object.
        return JsonParser.parseString(request.param("data")).getAsJsonObject();
    }
}
