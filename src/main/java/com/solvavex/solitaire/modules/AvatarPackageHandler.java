/*
 * Downloads numbered avatar packages for opponents from a CDN, one at a time, and installs the
 * images. checkQueue is the entry point: canStart checks a feature flag, free space, the network,
 * a monthly cap on mobile traffic, the opponents database and a cooldown, and only then does
 * loadArchive fetch the zip for the stored index into the cache dir. On success, onFileLoaded runs
 * through SimpleTask: it unzips the archive, hands each image to FileAvatar, flags the player in
 * the opponents database and advances the stored index. The in-memory status blocks overlapping
 * runs, and setStatus also applies persistent side effects on errors (skipping an index or
 * starting a cooldown).
 */
package com.solvavex.solitaire.modules;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.solvavex.android.util.FileUtil;
import com.solvavex.android.util.ZipUtil;
import com.solvavex.async.SimpleTask;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.persistence.CooldownHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.tourney.OpponentsDbHelper;
import com.solvavex.solitaire.tourney.avatar.handler.BaseAvatar;
import com.solvavex.solitaire.tourney.avatar.handler.FileAvatar;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

public class AvatarPackageHandler extends SharedPreferencesHelper {

    public static final String FILE_NAME = "avatarPackages";
    public static final String PREF_CURRENT_INDEX = "current_archive_index";
    public static final String PACKAGE_NAME = "opponents";

    public static final String TRAFFIC_DATA = "traffic_data";
    public static final String TRAFFIC_WIFI = "traffic_wifi";
    public static final String TRAFFIC_MONTH_START = "traffic_month_start";

    /**
     * 5*1024*1024/2 is 2,621,440 bytes; downloads over mobile data stop once the mobile counter
     * for the current 30-day window exceeds this.
     */
    private static final long MAX_MOBILE_TRAFFIC_BYTES = 1024*1024*5/2; // 2.5 mb
    public static final String BASE_CDN_URL = UrlConfig.CDN_AVATAR.get();
    /**
     * Start time of the current download, used to report the elapsed time after a successful
     * install.
     */
    private long dlTimeMs = 0;
    /**
     * canStart only passes while this is idle, and within one instance only a successful install
     * sets it back to idle.
     */
    private Status status = Status.idle;
    /**
     * Cooldown stored in the FILE_NAME preferences. setStatus starts it after download failures
     * and canStart requires it to have expired.
     */
    private CooldownHelper cooldownDownload;

    private enum Status {
        idle,loading,download_error,unzip_error,not_found
    }

    public AvatarPackageHandler(Context c) {
        super(c);
        cooldownDownload = new CooldownHelper(FILE_NAME, "packageCooldown");
    }

    /**
     * Builds BASE_CDN_URL + density dir + "/" + zip name; for example, index 3 gives
     * .../<densityDir>/opponents_3.zip. The same zip name also names the cache file.
     */
    private String getPackageUrl(int index){
        return String.format(Locale.US,"%s%s/%s", BASE_CDN_URL, getDensityDir(),
                getPackageZipName(index));
    }

    private String getPackageZipName(int index){
        return String.format(Locale.US,"%s.zip",getPackageDirName(index));
    }

    /**
     * Index 3 gives "opponents_3". This name is used for both the zip and the extraction
     * directory, so getIndexFromFile can recover the index from the downloaded file's name.
     */
    private String getPackageDirName(int index){
        return String.format(Locale.US,"%s_%d",PACKAGE_NAME,index);
    }

    /**
     * Starts at most one download per call, for the index stored in preferences (0 on first run).
     */
    public void checkQueue(){
        if(canStart()) {
            int index = getCurrentIndex();
            loadArchive(index);
        }
    }

    /**
     * Adds value bytes to the wifi or mobile counter. If more than 30 days have passed since the
     * stored window start (0 when never set, so the first call always resets), the window restarts
     * now, this counter becomes value alone and the other counter is zeroed.
     */
    private void updateTrafficData(long value, boolean wifi){
        String prefName = wifi ? TRAFFIC_WIFI : TRAFFIC_DATA;
        long val = getTrafficData(wifi);

        if(System.currentTimeMillis() - getSharedPrefs().getLong(TRAFFIC_MONTH_START, 0) > TimeUnit.DAYS.toMillis(30)){
            val = value;
            getSharedPrefs().edit().putLong(TRAFFIC_MONTH_START, System.currentTimeMillis())
                    .putLong(wifi ? TRAFFIC_DATA : TRAFFIC_WIFI, 0).apply();
        }
        else{
            val += value;
        }

        getSharedPrefs().edit().putLong(prefName, val).apply();
    }

    private long getTrafficData(boolean wifi){
        String prefName = wifi ? TRAFFIC_WIFI : TRAFFIC_DATA;

        return getSharedPrefs().getLong(prefName, 0);
    }

    /**
     * Applies only while a mobile data connection is reported, and then blocks once the stored
     * mobile counter is above 2.5 MB. The wifi counter is not consulted here.
     */
    private boolean isTrafficRestricted(){
        boolean restricted = false;
        if(ConnectivityUtils.hasDataConnection(getContext())){
            long trafficData = getTrafficData(false);
            restricted = trafficData > MAX_MOBILE_TRAFFIC_BYTES;
            if(restricted) {
                Logger.d("Data traffic exceeded " + trafficData);
            }
        }

        return restricted;
    }

    /**
     * The && chain short-circuits in order, so later checks (including opening the opponents
     * database) run only if the earlier ones pass. Status is checked last and must be idle.
     */
    private boolean canStart(){
        boolean result =  Config.enabled(FeatureDef.FT_CDN_AVATAR_ONTHEFLY) &&
                getContext()!=null &&
                hasEnoughSpaceOnDevice() &&
                ConnectivityUtils.hasNetworkConnection(getContext()) &&
                !isTrafficRestricted() &&
                isOpponentsDBReady() &&
                cooldownDownload.isExpired(getContext());

        if(result){
            Logger.d("status "+status);
            result &= status == Status.idle;
        }

        return result;
    }

    final private static int FREE_SPACE_TRESHOLD_MB = 25;

    private boolean hasEnoughSpaceOnDevice(){
        boolean result;

        // Whole megabytes only: the division is done on longs before the float conversion. So 25.9
        // MB free becomes 25 and fails the strict > 25 test, while 26 MB passes.
        long freeSpace = FileUtil.FreeMemory();

        // whole megabytes only
        float mb = freeSpace / (1024L*1024L);

        result = mb > FREE_SPACE_TRESHOLD_MB;

        return result;
    }

    private boolean isOpponentsDBReady(){
        // Opens a helper just for this query and closes it before returning.
        OpponentsDbHelper opponentsDbHelper = new OpponentsDbHelper(getContext());

        boolean ready = opponentsDbHelper.canDownloadPackage();

        Logger.d("is db ready ? "+ready);

        opponentsDbHelper.close();

        return ready;
    }

    /**
     * Sets status to loading before the request, so repeated checkQueue calls are refused until a
     * callback changes it. A 404 sets not_found (one-week cooldown) and any other failure sets
     * download_error (one-day cooldown). On success the file goes to onFileLoaded through a
     * SimpleTask rather than being processed inside the HTTP callback.
     */
    private void loadArchive(int index) {
        setStatus(Status.loading);
        dlTimeMs = System.currentTimeMillis();
        final String url = getPackageUrl(index);
        File tempFile = new File(getContext().getCacheDir(), getPackageZipName(index));

        Logger.d("url " + url + " tempFile " + tempFile.getAbsolutePath());

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new FileAsyncHttpResponseHandler(tempFile) {

            @Override
            public void onSuccess(final File file) {

                super.onSuccess(file);
                new SimpleTask(new Runnable() {
                    @Override
                    public void run() {
                        onFileLoaded(file);
                    }
                }).execute();
            }

            @Override
            public void onFailure(int statusCode, Throwable e, File response) {
                Logger.d("statusCode " + statusCode + " e " + e.getMessage());

                if (statusCode == 404) {
                    setStatus(Status.not_found);
                } else {
                    setStatus(Status.download_error);
                }
            }
        });
    }

    /**
     * Parses the first run of digits in the name; for example, "opponents_12.zip" gives 12. A name
     * with no digits, or a run too large for an int (NumberFormatException), gives -1.
     */
    private int getIndexFromFile(File file){
        String name = file.getName();
        int indexResult = -1;
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(name);
        if(m.find()) {
            try {
                indexResult = Integer.parseInt(m.group());
            } catch (NumberFormatException e) {
                Logger.e("invalid index in package name");
            }

            indexResult = indexResult < 0 ? -1 : indexResult;
        }

        return indexResult;
    }

    /**
     * Counts the file size against the wifi or mobile counter, then extracts the zip into the
     * internal avatars directory under opponents_<index>. Success stores index+1 and sets idle.
     * Any exception during extraction or processing sets unzip_error, which skips this index. The
     * finally block always deletes the zip and the extracted directory and closes the database
     * helper, so only what FileAvatar processed remains.
     */
    private boolean onFileLoaded(File file){
        boolean success = false;

        if(getContext()!=null && file!=null) {
            updateTrafficData(file.length(), ConnectivityUtils.hasWifiConnection(getContext()));

            int newIndex = getIndexFromFile(file);

            if(newIndex < 0){
                Logger.d("bad package index ");
                setStatus(Status.download_error);
            }
            else {
                success = true;
                OpponentsDbHelper opponentsDbHelper = new OpponentsDbHelper(getContext());

                File destinationDir = new File(String.format(Locale.US,"%s/%s",
                        FileUtil.getInternalDirAvatars(getContext()), getPackageDirName(newIndex)));

                if(!destinationDir.exists()){
                    boolean dirCreated = destinationDir.mkdirs();
                    Logger.d("destinationDir mkdirs " + dirCreated);
                }

                Logger.d("unzip dir "+destinationDir.getAbsolutePath()+" zip file "+file.getAbsolutePath());

                try {
                    ZipUtil.decompressNative(file,destinationDir);
                    String[] allFiles = destinationDir.list();

                    Logger.d("archive has files " + allFiles.length);

                    // Sent to analytics when the archive is empty; otherwise it holds the last
                    // avatar's density.
                    IAvatar.Density centralDensity = IAvatar.Density.high;

                    for(String iconName : allFiles){
                        Player player = new Player();

                        // Each extracted file name, with ".jpg" removed, becomes the player's
                        // facebook id. Players whose image FileAvatar accepts are marked as having
                        // an avatar.
                        player.setFacebookId(iconName.replace(".jpg",""));

                        FileAvatar fileAvatar = new FileAvatar(player,getContext(), IAvatar.ProfileSize.large);
                        centralDensity = fileAvatar.getDensity();

                        File f = new File(destinationDir,iconName);
                        if(fileAvatar.processNewAvatarImage(f)){
                            opponentsDbHelper.updateHasAvatar(player,true);
                        }
                    }

                    // Advances from the index parsed from the file name, not from the stored one.
                    setCurrentIndex(newIndex+1);
                    setStatus(Status.idle);
                    GoogleAnalyticsHandler.trackAvatarDownload(centralDensity, newIndex, ConnectivityUtils.hasDataConnection(getContext()));

                    // dlTimeMs is set in loadArchive, so the reported time includes extraction and
                    // image processing.
                    if(dlTimeMs > 0){
                        long dlTime = System.currentTimeMillis() - dlTimeMs;
                        GoogleAnalyticsHandler.trackAvatarDownloadTime(dlTime);
                    }
                }
                catch (Exception e){
                    Logger.d("ex "+e.getMessage());
                    AnalyticsHelper.logCrashlyticsException(e);

                    setStatus(Status.unzip_error);
                    success = false;
                }
                finally {
                    file.delete();
                    FileUtil.deleteRecursive(destinationDir);
                    opponentsDbHelper.close();
                }
            }

        }
        else{
            Logger.e("onFileLoaded context released, returning");
        }

        return success;
    }

    /**
     * Selects the CDN subdirectory from the device density and the large profile size.
     */
    private String getDensityDir(){
        IAvatar.Density density = IAvatar.Density.get(getContext());
        IAvatar.ProfileSize size = IAvatar.ProfileSize.large;

        return BaseAvatar.getDirName(density,size);
    }

    /**
     * Records the new status and applies its persistent side effect: unzip_error skips to the next
     * index, download_error starts a one-day cooldown and not_found starts a one-week cooldown.
     * These side effects are skipped when the context is gone.
     */
    private void setStatus(Status status){
        this.status = status;

        Logger.d(" " + status.name());

        if(getContext()!=null){
            switch (status){
                case unzip_error:{
                    setCurrentIndex(getCurrentIndex()+1);
                }
                break;
                case download_error:{
                    cooldownDownload.start(getContext(),CooldownHelper.COOLDOWN_DAY );
                }
                break;
                case not_found:{
                    cooldownDownload.start(getContext(),CooldownHelper.COOLDOWN_WEEK );
                }
                break;
            }
        }
    }

    private int getCurrentIndex(){
        return getSharedPrefs().getInt(PREF_CURRENT_INDEX, 0);
    }

    private void setCurrentIndex(int index){
        getSharedPrefs().edit().putInt(PREF_CURRENT_INDEX,index).apply();
    }

    @Override
    public String getFile() {
        return FILE_NAME;
    }

    /**
     * Not global, so ModuleManager.onDestroy destroys and drops it even when not finishing.
     */
    @Override
    public boolean isGlobal() {
        return false;
    }
}
