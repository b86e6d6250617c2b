/*
 * Robolectric tests of the modules the app uses at start and in play: the control file fetched
 * from the CDN, Swrve resources mapped to Config dimensions, avatar packages downloaded during the
 * tourney cooldown, opponents' country labels on the tourney tree, and the sound pool's volume.
 * Most tests set their state through shared preferences, Config flags or the Swrve resource
 * manager before RunningApp.returning starts the app, then advance the app's time in bounded loops
 * until the effect appears. Tests that change shared state, such as Swrve resources, dimensions
 * and flags, put it back in finally blocks. startAGameAtVolume and asset are shared helpers for
 * the sound and country tests.
 */
package com.solvavex.solitaire.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.Dimension;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.MultipleOpponentRules;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.sounds.SoundPoolManager;
import com.solvavex.solitaire.tourney.OpponentsDbHelper;
import com.solvavex.solitaire.tourney.avatar.AvatarHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.modals.TourneyGameStartFragment;
import com.swrve.sdk.SwrveInstance;
import com.swrve.sdk.SwrveResource;
import com.swrve.sdk.SwrveResourceManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/**
 * The app's modules at work: the CDN's control file and the remote parameters, the avatar packages, the opponents'
 * countries, the sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFeatureSwitchedOffInTheControlFileIsOffInTheRunningApp() {
        // Clearing the server lets the control-file fetch be counted from zero.
        StandInServer.start().clear();
        // The flag starts on, so only the control file can be what turns it off.
        Config.set(FeatureDef.FT_ADWORDS_TRACKING.get(), true);
        RunningApp app = RunningApp.returning();
        // Polls up to 30 × 100 ms of app time for the flag to drop.
        for (int i = 0; i < 30 && Config.enabled(FeatureDef.FT_ADWORDS_TRACKING); i++) {
            app.run(100);
        }
        // Exactly one fetch of the control file is expected.
        assertEquals(1, StandInServer.get().requests("cdn.gamestudio.example", "/release-1/static/mobile/control/android/google/update.json").size());
        assertFalse(Config.enabled(FeatureDef.FT_ADWORDS_TRACKING));
    }

    @Test
    public void withSwrveOnTheRemoteParametersReachTheirDimensions() {
        SwrveResourceManager resources = SwrveInstance.getInstance().getResourceManager();
        // The segment is put under the stats_segment dimension id before the app starts, so
        // startup reads segment_b.
        resources.putResource(DimensionId.stats_segment.name(), new SwrveResource(Collections.singletonMap("statsSegment", "segment_b")));
        Config.set(FeatureDef.FT_SWRVE.get(), true);
        try {
            RunningApp.returning();
            assertEquals("segment_b", ApiHelper.PARAM_SEGMENT.get());
        } finally {
            // The dimension is set back to "default", the resources are cleared and the flag is
            // turned off, because these live on past this test.
            Dimension.putByDimensionId(DimensionId.stats_segment.name(), new SwrveResource(Collections.singletonMap("statsSegment", "default")));
            resources.clearResources();
            Config.set(FeatureDef.FT_SWRVE.get(), false);
        }
    }

    @Test
    public void theCooldownFetchesAnAvatarPackageAndTheOpponentsReadTheirPicturesFromIt() {
        // Registers free space for the data directory: 100,000 blocks, 50,000 of them free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        OpponentsDbHelper opponents = new OpponentsDbHelper(context);
        // The opponents database is opened and queried once before the app starts, then closed.
        opponents.getRandomOpponents(24, -1, false, 0);
        opponents.close();
        // The next tourney is 600,000 ms (10 minutes) away, with 3 wins and 10 games played, so
        // the returning app opens into the cooldown.
        context.getSharedPreferences("tourney", 0).edit().putLong("next_tourney", System.currentTimeMillis() + 600_000)
                .putInt("tourney_wins", 3).putInt("games_played", 10).putInt("games_played_ftue", 3).commit();
        Player newcomer = new Player();
        newcomer.setFacebookId("100000000000031");
        // The precondition that no small avatar exists yet shows that the download comes from the
        // cooldown.
        assertFalse(AvatarHelper.getHandler(newcomer, context, IAvatar.ProfileSize.small).hasAvatar());

        RunningApp app = RunningApp.returning();
        app.play();
        // Polls up to 50 × 100 ms of app time for the small avatar.
        for (int i = 0; i < 50 && !AvatarHelper.getHandler(newcomer, context, IAvatar.ProfileSize.small).hasAvatar(); i++) {
            app.run(100);
        }
        assertTrue(AvatarHelper.getHandler(newcomer, context, IAvatar.ProfileSize.small).hasAvatar());
        // Both sizes are expected after one download.
        assertTrue(AvatarHelper.getHandler(newcomer, context, IAvatar.ProfileSize.large).hasAvatar());
    }

    @Test
    public void theTourneyShowsWhereEachOpponentPlaysFrom() throws Exception {
        RunningApp app = RunningApp.returning();
        app.click(R.id.btnMainMenuStartTourney);
        app.view(R.id.btnClose).performClick();
        // the tourney's tree of players, read as soon as it shows them all
        Set<String> shown = new HashSet<>();
        // Runs the main looper one task at a time, up to 1000 tasks. After each task it rereads
        // the tree's name fields, clearing the set first so it holds only the current texts, and
        // stops once there are as many distinct non-empty names as OPPONENT_RES_IDS slots.
        for (int i = 0; i < 1000 && shown.size() < MultipleOpponentRules.OPPONENT_RES_IDS.length; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Fragment tree = app.activity.getSupportFragmentManager().findFragmentById(R.id.modalContainer);
            if (tree instanceof TourneyGameStartFragment && tree.getView() != null) {
                shown.clear();
                for (int id : MultipleOpponentRules.OPPONENT_RES_IDS) {
                    CharSequence name = ((TextView) tree.getView().findViewById(id).findViewById(R.id.txtName)).getText();
                    if (name.length() > 0) {
                        shown.add(name.toString());
                    }
                }
            }
        }
        // The first asset maps a country key to a numeric id, and the second maps the same key to
        // a display name.
        Map<String, Integer> ids = asset("countries_formatted.json", new TypeToken<Map<String, Integer>>() {});
        Map<String, String> names = asset("countries_fullName.json", new TypeToken<Map<String, String>>() {});
        Set<String> expected = new HashSet<>();
        // The user's own name is expected as is. Each opponent is expected as the playing_from
        // text, a line break, and the full name of the country whose id matches getCountry.
        expected.add(app.activity.getCurrentTourney().getUser().getName());
        for (Player opponent : app.activity.getCurrentTourney().getRoundOpponents()) {
            for (Map.Entry<String, Integer> country : ids.entrySet()) {
                if (country.getValue() == opponent.getCountry()) {
                    expected.add(app.activity.getString(R.string.playing_from) + "\n" + names.get(country.getKey()));
                }
            }
        }
        assertEquals(expected, shown);
    }

    @Test
    public void theDealPlaysItsClipAtTheUsersVolume() throws Exception {
        // the deal asks for "cards_shuffle_mono", which SoundPoolManager plays from R.raw.place_cards
        List<Playback> deal = shadowOf(startAGameAtVolume(0.5f)).getResourcePlaybacks(R.raw.place_cards);
        assertFalse(deal.isEmpty());
        assertTrue(deal.get(0).leftVolume > 0);
    }

    @Test
    public void withTheSoundOffNothingIsHeard() throws Exception {
        ShadowSoundPool pool = shadowOf(startAGameAtVolume(0));
        // With the sound off the clip is still played, so the check below is about volume and not
        // about skipped playback.
        assertTrue(pool.wasResourcePlayed(R.raw.place_cards));
        // Every R.raw field is reflected over; getInt(null) reads the static resource id. Each
        // playback of every clip must have a left volume of exactly 0, and a failure names the
        // clip.
        for (Field clip : R.raw.class.getFields()) {
            for (Playback playback : pool.getResourcePlaybacks(clip.getInt(null))) {
                assertEquals(clip.getName(), 0, playback.leftVolume, 0);
            }
        }
    }

    private SoundPool startAGameAtVolume(float volume) throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The music stream is set to its maximum, so the saved preference is what decides the
        // volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // Written with commit before the app starts, so SoundPoolManager reads it at startup.
        context.getSharedPreferences("sounds", 0).edit().putFloat(SoundPoolManager.PREF_NAME_VOLUME, volume).commit();
        RunningApp app = RunningApp.returning();
        app.play();
        // Waits up to 20 × 500 ms = 10 s of app time for the dealt board.
        for (int i = 0; i < 20 && app.view(R.id.deckFaceDownReservedId) == null; i++) {
            app.run(500);
        }
        // The private soundPool field is read by reflection so its shadow can list the playbacks.
        Field pool = SoundPoolManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(app.activity.getSoundManager());
    }

    private <T> T asset(String name, TypeToken<T> type) throws Exception {
        // try-with-resources closes the asset stream; the TypeToken keeps the generic map type
        // that Gson needs.
        try (Reader in = new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, type.getType());
        }
    }
}
