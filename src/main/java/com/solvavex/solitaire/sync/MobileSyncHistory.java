/*
 * Builds MobileSyncData snapshots of the player's state for syncing, either from locally logged
 * counter events or from the current values held by the magic and tourney helpers. One shared
 * instance opens a MobileSyncEventsDataSource when it is created. sendEvent appends named events
 * to it, and getDataToSync sums those events by name before adding device-wide fields. onPause and
 * onDestroy close the data source.
 */
package com.solvavex.solitaire.sync;

import android.content.Context;

import com.solvavex.android.util.IDManager;
import com.solvavex.solitaire.game.ftue.FtueStepHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.sync.db.MobileSyncEventsDataSource;
import com.solvavex.solitaire.sync.db.MobileSyncSQLiteHelper;
import com.solvavex.solitaire.sync.model.MobileSyncData;
import com.solvavex.solitaire.sync.model.MobileSyncEventModel;
import com.solvavex.solitaire.tourney.TourneyHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class MobileSyncHistory {
    /**
     * Created by the first getInstance call and then reused, so the data source is built with the
     * Context passed on that first call.
     */
    private static MobileSyncHistory _instance = null;

    public static final String PREFS_SYNC_DATA = "sync_data_history";
    public static final String FREE_MAGIC = "freeMagic";
    public static final String PURCHASED_MAGIC = "purchasedMagic";
    public static final String TOURNEY_WINS = "tourneyWins";
    public static final String GAMES_PLAYED = "gamesPlayed";

    public int purchasedMagic;
    public int freeMagic;
    public int payingStatus;
    public boolean magic_down_enabled = false;
    public int gamesPlayed;
    public int tourneyWins;
    public int aiLevel;
    public long timeSinceInstall;
    public int firstInstallVersion;
    public boolean isClearData = true;

    private MobileSyncSQLiteHelper dbHelper;
    public MobileSyncEventsDataSource eventDataSource;

    private MobileSyncHistory(Context ctx) {

        eventDataSource = new MobileSyncEventsDataSource(ctx);
        eventDataSource.open();
    }

    public static MobileSyncHistory getInstance(Context c) {
        // Later calls return the existing instance and ignore their Context argument.
        if (_instance == null) { _instance = new MobileSyncHistory(c);}

        return _instance;
    }

    public MobileSyncData getDataToSync(Context c){
        MobileSyncData sync_data = new MobileSyncData();

        new TourneyHelper(c);

        List<MobileSyncEventModel> allEvents = eventDataSource.getAllEvents();
        int freeMagicSum = 0, purchasedMagicSum=0, tourneyWins=0, gamesPlayed=0;
        // Only the four event names above are counted; any other name is skipped. Each float value
        // is cast to int, which truncates toward zero, so events freeMagic 3 and freeMagic 2 give
        // magic_free 5.
        for(MobileSyncEventModel e : allEvents){
            if(e.event.equals(FREE_MAGIC)){
                freeMagicSum += (int)e.value;
                Logger.d("freeMagicSum is "+freeMagicSum);
            }else if(e.event.equals(PURCHASED_MAGIC)){
                purchasedMagicSum += (int)e.value;
                Logger.d("purchasedMagicSum is "+purchasedMagicSum);
            }else if(e.event.equals(TOURNEY_WINS)){
                tourneyWins += (int)e.value;
            }else if(e.event.equals(GAMES_PLAYED)){
                gamesPlayed += (int)e.value;
            }
        }
        sync_data.magic_free = freeMagicSum;
        sync_data.magic_purchased = purchasedMagicSum;
        sync_data.tourney_wins = tourneyWins;
        sync_data.games_played = gamesPlayed;

        IDManager idManager = new IDManager(c);
        sync_data.device_id = idManager.getUniqueDeviceID(IDManager.Strategy.FALLBACK);

        sync_data.paying_status = MagicHelper.getStatus(c).ordinal();

        User user = new User(c);

        sync_data.ai_level = user.getLevel();

        sync_data.ftue_step = FtueStepHelper.getStep(c);

        sync_data.first_install_version = StatsHelper.getFirstLaunchVersionCode(c);

        // Current epoch seconds minus the stored install time in seconds; for example, now
        // 1,000,500 and install 1,000,000 gives 500.
        Long timeSinceInstall = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - StatsHelper.getAppInstallUtcTimeSeconds(c);
        sync_data.time_since_install = timeSinceInstall;

        return sync_data;
    }

    /**
     * Unlike getDataToSync, this method reads absolute totals from MagicHelper and TourneyHelper
     * and never touches the event table.
     */
    public MobileSyncData getAllDeviceData(Context c){
        MobileSyncData sync_data = new MobileSyncData();
        TourneyHelper mTourneyHelper = new TourneyHelper(c);
        User user = new User(c);
        IDManager idManager = new IDManager(c);

        sync_data.device_id = idManager.getUniqueDeviceID(IDManager.Strategy.FALLBACK);

        sync_data.paying_status = MagicHelper.getStatus(c).ordinal();

        sync_data.magic_purchased = MagicHelper.getAvailablePurchasedMagic(c);

        sync_data.magic_free = MagicHelper.getAvailableFreeMagic(c);

        sync_data.ai_level = user.getLevel();

        sync_data.first_install_version = StatsHelper.getFirstLaunchVersionCode(c);

        sync_data.games_played = mTourneyHelper.getGamesPlayed();

        sync_data.tourney_wins = mTourneyHelper.getTotalTourneyWins();

        sync_data.ftue_step = FtueStepHelper.getStep(c);

        Long timeSinceInstall = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - StatsHelper.getAppInstallUtcTimeSeconds(c);
        sync_data.time_since_install = timeSinceInstall;

        return sync_data;
    }

    public void sendEvent(String eventName, Integer eventValue){
        // The Integer is unboxed and widened to float, so a null value throws
        // NullPointerException. Values above 2^24 may not be stored exactly.
        eventDataSource.insertEvent(new MobileSyncEventModel(eventName, Float.valueOf(eventValue)));
    }

    public void onPause(){
        eventDataSource.close();
    }

    public void onDestroy(){
        // Any exception from close is swallowed so teardown carries on; onPause calls close
        // without this guard.
        try {
            eventDataSource.close();
        } catch (Exception e){}
    }

}
