/*
 * Keeps a remote JSON configuration cached in preferences and turns it into feature settings. The
 * constructor restores the last cached string into a Config object, or an empty one.
 * refreshControlObject fetches the platform's update.json, and when the text differs from the
 * cache, onRemoteData parses, saves and applies it. applyConfiguration pushes the features.flags
 * list and any update config into the build Config, then refreshes Swrve's feature config. A
 * one-day cooldown, restarted after every response or error, sets the refresh flag passed to
 * VolleyHelper.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.solvavex.async.volley.VolleyHelper;
import com.solvavex.build.Feature;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.cdn.pojo.Config;
import com.solvavex.solitaire.helpers.persistence.CooldownHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHandler extends SharedPreferencesHelper {

    private static final String FILE_NAME = "control";
    private static final String PREF_CONTROL = "control";
    private static final String PREF_CONTROL_TIME = "control_time";
    private static final String PLATFORM_GOOGLEPLAY = "google/";
    private static final String PLATFORM_AMAZON = "amazon/";
    private static final String SUFFIX_JSON = "update.json";
    private static final String BASE_URL = UrlConfig.CDN_CONFIG.get();

    private String localData;//last json data from cdn
    private Config configObject;//the deserialized version
    private CooldownHelper jsonCooldown;

    /**
     * Restores state from preferences before any fetch, and the stored timestamp becomes the
     * object's local time. A cached string that Gson can't parse leaves an empty Config, so
     * getConfigObject never returns null.
     */
    public ConfigHandler(Context context) {
        super(context);
        localData = getLocalData();
        jsonCooldown = new CooldownHelper(FILE_NAME,"json_cooldown");

        if(!TextUtils.isEmpty(localData)) {
            configObject = get(localData);
            if(configObject != null) {
                configObject.setLocalTime(getTimeStamp());
            }
        }

        if(configObject == null){
            configObject = new Config();
        }
    }

    @Override
    public String getFile() {
        return FILE_NAME;
    }

    /**
     * For example, BASE_URL + "google/update.json" on Play builds, and "amazon/update.json"
     * otherwise.
     */
    private String getUrl(){
        return BASE_URL+getPlatform()+SUFFIX_JSON;
    }

    private String getPlatform(){
        String res = ReleaseConfig.isPlay() ? PLATFORM_GOOGLEPLAY : PLATFORM_AMAZON;

        return res;
    }

    /**
     * shouldRefresh is true once the one-day cooldown has expired; it is passed to
     * VolleyHelper.getString. Responses are ignored after the module is destroyed, and errors
     * restart the cooldown only while a context remains.
     */
    public void refreshControlObject(){
        final boolean shouldRefresh = jsonCooldown.isExpired(getContext());
        Logger.d("refreshing control obj "+getUrl());

        VolleyHelper.getString(getContext(), getUrl(), shouldRefresh, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(!isDestroyed()){
                    // Compares the raw text with the cached string (empty when nothing is cached),
                    // so identical content is neither parsed nor applied again.
                    boolean shouldUpdate = response.compareTo(getLocalData())!=0;

                    if(shouldUpdate) {
                        Logger.d("received new data " + response);
                        onRemoteData(response);
                    }
                    else{
                        Logger.d("data has not changed");
                    }

                    jsonCooldown.start(getContext(), TimeUnit.DAYS.toMillis(1));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if(getContext()!=null) {
                    Logger.d(volleyError.toString());
                    jsonCooldown.start(getContext(), TimeUnit.DAYS.toMillis(1));
                }
            }
        });
    }

    public Config getConfigObject(){ return configObject; }

    /**
     * commit writes synchronously, so the cache is on disk before the new config is applied.
     */
    private void saveLocalData(String data){
        localData = data;
        getSharedPrefs().edit().putString(PREF_CONTROL, data).commit();
    }

    private void saveTimeStamp(long ms){
        getSharedPrefs().edit().putLong(PREF_CONTROL_TIME, ms).commit();
    }

    private String getLocalData(){
        return getSharedPrefs().getString(PREF_CONTROL, "");
    }

    private long getTimeStamp(){
        return getSharedPrefs().getLong(PREF_CONTROL_TIME,0);
    }

    @Override
    public boolean isGlobal() {
        return true;
    }

    /**
     * Saves only text that Gson can parse; data it can't parse leaves the cache, the timestamp and
     * the current object unchanged.
     */
    private void onRemoteData(String data){

        if(data!=null) {

            Config controlObject = get(data);
            if(controlObject==null){
                Logger.d("Couldn't obtain control object from data");
            }
            else {
                long currentTimeStamp = System.currentTimeMillis();

                saveLocalData(data);
                saveTimeStamp(currentTimeStamp);

                configObject = controlObject;
                configObject.setLocalTime(currentTimeStamp);

                applyConfiguration(data);
            }
        }
    }

    /**
     * Applies the cached string again without a network call.
     */
    public void applyConfiguration(){
        applyConfiguration(getLocalData());
    }

    /**
     * Applies flags from the raw text first, then the update config from the current object; an
     * empty string skips only the first step. Exceptions from the Swrve refresh are logged and
     * swallowed.
     */
    public void applyConfiguration(String data){
        Logger.d("configObj "+getConfigObject());

        if(getConfigObject() != null){
            if(!TextUtils.isEmpty(data)) {
                List<Feature> features = getFeatures(data);
                com.solvavex.build.Config.onConfig(features);
            }
            if(getConfigObject().hasUpdateConfig()){
                Feature[] featuresUpdate = getConfigObject().getUpdate().getConfig();
                com.solvavex.build.Config.onConfig(featuresUpdate);
            }

            try {
                SwrveHelper.refreshFeatureConfig();
            }
            catch (Exception e){
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
    }

    /**
     * Reads features.flags and keeps each entry that Feature.make accepts. org.json getters throw
     * when a key is missing, so a response without features or flags logs a JSONException and
     * returns whatever was collected before the error.
     */
    private List<Feature> getFeatures(String data) {
        List<Feature> featuresList = new ArrayList<>();
        JSONObject featuresJson;

        try {
            JSONObject json = new JSONObject(data);
            featuresJson = json.getJSONObject("features");
            if (featuresJson == null) return featuresList;
            JSONArray flagsArray = featuresJson.getJSONArray("flags");
            if (flagsArray == null) return featuresList;
            for (int i = 0; i < flagsArray.length(); i++) {
                JSONObject flagJson = flagsArray.getJSONObject(i);
                Feature f = Feature.make(flagJson);
                if (f == null) continue;
                featuresList.add(f);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsHelper.logCrashlyticsException(e);
        }

        return featuresList;
    }

    /**
     * Returns null after logging any Gson failure; callers treat null as unusable data.
     */
    private Config get(String data){
        Config controlData = null;
        try {
            controlData = new GsonBuilder().create().fromJson(data, Config.class);
        }
        catch (Exception e){
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return controlData;
    }
}
