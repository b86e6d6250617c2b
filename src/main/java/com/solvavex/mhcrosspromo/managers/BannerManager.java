/*
 * Loads cross-promotion data and shows banners from it. The data comes from the network, or from
 * the cached JSON when the server reports no change or the request fails. It is turned into Banner
 * objects grouped by placement zone, and one weighted-random banner is shown in the container
 * attached to a zone. Callers set the context, call init, attach a container per zone with
 * attachView or attachWithoutView, and then call hasValidBanners or refresh; init must run first
 * because both read the banners map it creates. Loading is asynchronous, so the initialized flag
 * turns true only after a response or cached copy has been processed. Parsing also downloads
 * banner images through ImageManager and starts the ad providers for ad-type banners.
 */
package com.solvavex.mhcrosspromo.managers;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvavex.mhcrosspromo.ads.models.AdInitModel;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.helpers.BannerViewHelper;
import com.solvavex.mhcrosspromo.helpers.SharedPrefsHelper;
import com.solvavex.mhcrosspromo.helpers.Utils;
import com.solvavex.mhcrosspromo.models.Banner;
import com.solvavex.mhcrosspromo.models.BannerGroup;
import com.solvavex.mhcrosspromo.models.BannerVersion;
import com.solvavex.mhcrosspromo.models.MHxPromo;
import com.solvavex.mhcrosspromo.models.VersionZone;
import com.solvavex.mhcrosspromo.models.conditions.Condition;
import com.solvavex.mhcrosspromo.models.conditions.ConditionParam;
import com.solvavex.mhcrosspromo.models.conditions.ValidatorData;
import com.solvavex.mhcrosspromo.networking.Api;
import com.solvavex.mhcrosspromo.networking.WebRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerManager {
    /**
     * Weak references, so attaching a layout doesn't keep it alive; once a layout is collected,
     * refresh fails with "missing container" until a new one is attached.
     */
    private HashMap<MHxPromo.PlacementZone, WeakReference<ViewGroup>> attachedViews = new HashMap<>();
    /**
     * Created only in init; until then it is null and the zone lookups in hasValidBanners and
     * refresh cannot run. Each zone has one group, and one Banner instance can sit in several
     * groups.
     */
    private HashMap<MHxPromo.PlacementZone, BannerGroup> banners;
    /**
     * Strong references to the layouts made by attachWithoutView, which nothing else holds;
     * without this map their weak entries in attachedViews could be cleared at once.
     */
    private HashMap<MHxPromo.PlacementZone, ViewGroup> ownViews = new HashMap<>();

    private Context context = null;

    /**
     * Set true by the load callbacks once cached or fresh content has been handed to loadContent,
     * even if that parse returned false; it stays false when no data exists at all.
     */
    public boolean initialized = false;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Replaces the banner map before requesting, so data from an earlier load is dropped; context
     * must already be set because load uses it.
     */
    public void init() {
        banners = new HashMap<>();
        initialized = false;
        load();
    }

    /**
     * Gives the zone a fresh RelativeLayout built from the current context, replacing any earlier
     * own layout for that zone.
     */
    public void attachWithoutView(MHxPromo.PlacementZone placementZone) {
        ownViews.put(placementZone, new RelativeLayout(context));
        attachedViews.put(placementZone, new WeakReference<>(ownViews.get(placementZone)));
    }

    public void attachView(MHxPromo.PlacementZone placementZone, ViewGroup layout) {
        attachedViews.put(placementZone, new WeakReference<>(layout));
    }

    /**
     * On pause every attachment is forgotten, so containers must be attached again afterwards;
     * otherwise only the entries whose layout has already been garbage collected are removed.
     */
    public void cleanupDeattachedViews(boolean onPause) {
        if (onPause) {
            attachedViews = new HashMap<>();
        } else {
            Iterator<Map.Entry<MHxPromo.PlacementZone, WeakReference<ViewGroup>>> iter = attachedViews.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<MHxPromo.PlacementZone, WeakReference<ViewGroup>> entry = iter.next();
                if (entry.getValue().get() == null) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Uses the same filter as refresh but touches no view. It returns false when the zone has no
     * group, no live container, or no banner that canShow accepts for the current orientation.
     */
    public boolean hasValidBanners(MHxPromo.PlacementZone placementZone) {
        // The Configuration orientation integer is used directly as an index into
        // BannerVersion.Orientation.values(), so the enum order has to follow those integer
        // values.
        int orientationType = context.getResources().getConfiguration().orientation;

        BannerVersion.Orientation orientation = BannerVersion.Orientation.values()[orientationType];
        WeakReference<ViewGroup> bannerZone = attachedViews.get(placementZone);
        BannerGroup group = banners.get(placementZone);

        if (group == null || bannerZone == null || bannerZone.get() == null) {
            return false;
        }

        ArrayList<Banner> validBanners = new ArrayList<>();
        for (Banner banner : group.banners) {
            if (banner.canShow(orientation)) {
                validBanners.add(banner);
            }
        }

        return validBanners.size() > 0;
    }

    /**
     * Picks one showable banner of the zone at random, weighted by chance, and hands it to
     * BannerViewHelper; every failure path calls callback.onFail when a callback is given.
     */
    public void refresh(MHxPromo.PlacementZone placementZone, MHxPromoCallback callback) {
        int orientationType = context.getResources().getConfiguration().orientation;

        BannerVersion.Orientation orientation = BannerVersion.Orientation.values()[orientationType];
        WeakReference<ViewGroup> bannerZone = attachedViews.get(placementZone);
        BannerGroup group = banners.get(placementZone);

        if (group == null) {
            Log.d("MHXP", "failed to find placement id");
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        if (bannerZone == null || bannerZone.get() == null) {
            Log.d("MHXP", "missing container");
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        if (bannerZone != null && bannerZone.get() != null) {
            // The container is emptied before the showable list is built, so a zone without valid
            // banners ends up blank as well as reporting failure.
            bannerZone.get().removeAllViews();
        }

        int totalChance = 0;

        ArrayList<Banner> validBanners = new ArrayList<>();
        ArrayList<Integer> percentages = new ArrayList<>();
        for (Banner banner : group.banners) {
            if (banner.canShow(orientation)) {
                validBanners.add(banner);
                // percentages holds running totals: chances 20, 0 and 80 give thresholds 20, 20
                // and 100, and totalChance ends at 100.
                percentages.add(totalChance + banner.chance);
                totalChance += banner.chance;
            }
        }

        if (validBanners.size() == 0) {
            Log.d("MHXP", "no valid banners");
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        // weighted pick; falls back to the first banner when nothing matches
        int winnerIndex = 0;
        int randomIndex = Utils.random(0, totalChance + 1);
        for (int i = 0; i < percentages.size(); i++) {
            // The first threshold at or above the draw wins. With thresholds 20, 20 and 100, a
            // draw of 20 selects index 0 and a draw of 21 selects index 2, so a banner with chance
            // 0 can never win.
            if (randomIndex <= percentages.get(i)) {
                winnerIndex = i;
                break;
            }
        }

        Log.d("MHXP", "showing banner: " + validBanners.get(winnerIndex).url);

        ViewGroup bZone = (bannerZone != null) ? bannerZone.get() : null;

        BannerViewHelper bannerViewHelper = new BannerViewHelper();
        bannerViewHelper.show(context, bZone, validBanners.get(winnerIndex), placementZone, callback);
    }

    /**
     * Throws a RuntimeException naming every ConditionParam.Name that ValidatorData has no value
     * for, joined with ", "; returns quietly when all are set.
     */
    public void checkAllParams() {
        ArrayList<String> unsetParameters = new ArrayList<>();
        for (ConditionParam.Name param : ConditionParam.Name.values()) {
            if (!ValidatorData.getInstance().has(param)) {
                unsetParameters.add(param.toString());
            }
        }
        if (unsetParameters.size() > 0) {
            StringBuilder sb = new StringBuilder();
            String delim = "";
            for (String i : unsetParameters) {
                sb.append(delim).append(i);
                delim = ", ";
            }
            throw new RuntimeException("MHXP parameters (" + sb + ") not set!");
        }
    }

    /**
     * Private methods
     */

    private void load() {
        // Returns at once; the listener below handles the outcome when the request finishes.
        Api.getCrossPromos(context, new WebRequest.WebRequestListener() {
            @Override
            public void onSuccess(WebRequest.Response response) {
                String jsonContent = response.getContent();
                // Not-modified means the server has nothing new, so the content is taken from the
                // copy JsonManager saved earlier instead of from the response body.
                if (response.getStatus() == WebRequest.Response.Status.NOT_MODIFIED) {
                    Log.d("MHXP", "From cache onSuccess...");

                    jsonContent = new JsonManager(context).get();
                    if (jsonContent == null || jsonContent.equals("")) {
                        // With no cached copy, the stored request hash is blanked and the method
                        // returns without setting initialized, so nothing is loaded from this
                        // response.
                        new SharedPrefsHelper(context).setLastRequestHash("");
                        Log.e("MHXP", "304 received, but no data on device.. WTF !? recovering..");
                        return;
                    }
                    loadContent(jsonContent, false);

                } else {
                    Log.d("MHXP", "From request...");
                    // Fresh content is written to disk before parsing so that later not-modified
                    // or failed requests can reuse it.
                    new JsonManager(context).save(jsonContent);

                    // fromRequest true makes loadContent request every image and then delete
                    // cached image files the new data no longer uses.
                    loadContent(jsonContent, true);
                }

                initialized = true;
            }

            @Override
            public void onFail(WebRequest.Response response) {
                // JsonManager.get returns null when the file can't be read; an empty file yields
                // "", which loadContent rejects while initialized is still set true.
                String jsonContent = new JsonManager(context).get();
                if (jsonContent == null) {
                    Log.e("MHXP", "Request failed and there is no data on the device.");
                } else {
                    Log.d("MHXP", "From cache onFail...");
                    loadContent(jsonContent, false);
                    initialized = true;

                    if (response.getContent() != null) {
                        Log.e("MHWR", response.getContent());
                    } else {
                        Log.e("MHWR", "null response");
                    }
                }
            }
        });
    }

    /**
     * Returns false on null or empty input, or when any required key is missing or malformed. In
     * that case the banners parsed before the error stay in their groups, the request hash is not
     * stored and no providers are started. Groups are only added to here, never cleared.
     */
    private boolean loadContent(final String jsonContent, boolean fromRequest) {
        if (jsonContent == null || jsonContent.equals(""))
            return false;

        final ImageManager imageManager = new ImageManager(context);
        try {
            JSONObject responseObject = new JSONObject(jsonContent);

            JSONArray bannersArray = responseObject.getJSONObject("data").getJSONArray("banners");

            for (int i = 0; i < bannersArray.length(); i++) {
                JSONObject obj = bannersArray.getJSONObject(i);
                final Banner banner = new Banner();

                banner.type = MHxPromo.Type.getEnum(obj.getString("type"));
                banner.url = obj.getString("url");
                banner.chance = obj.getInt("chance");
                banner.slug = obj.getString("slug");

                // Ad banners carry no image versions; a missing or bad "adopt" field skips only
                // this banner, before its conditions and placeholders are read.
                if (banner.type == MHxPromo.Type.AD_BANNER
                        || banner.type == MHxPromo.Type.AD_INTERSTITIAL
                        || banner.type == MHxPromo.Type.AD_VIDEO) {
                    try {
                        banner.adType = MHxPromo.AdType.getEnum(obj.getJSONObject("adopt").getString("ad_type"));
                        banner.adUnitId = obj.getJSONObject("adopt").getString("ad_unit");
                        banner.appKey = obj.getJSONObject("adopt").getString("ad_app_key");
                        banner.appSig = obj.getJSONObject("adopt").getString("ad_app_sig");
                    } catch (Exception e) {
                        Log.e("MHXP", e.getMessage());
                        continue;
                    }
                } else {
                    JSONArray versions = obj.getJSONArray("versions");
                    for (int j = 0; j < versions.length(); j++) {
                        JSONObject versionObj = versions.getJSONObject(j);
                        final BannerVersion version = new BannerVersion();

                        // The image address is "https:" plus the first base URL plus the version's
                        // short path; its md5 becomes the cached file name.
                        version.image = "https:" + responseObject.getJSONObject("data").getJSONArray("baseUrls").getString(0) + versionObj.getJSONObject("image").getString("short");

                        version.size.width = versionObj.getJSONObject("image").getJSONObject("size").getInt("width");
                        version.size.height = versionObj.getJSONObject("image").getJSONObject("size").getInt("height");

                        // Each optional field below sits in its own try, so a missing key leaves
                        // the BannerVersion default instead of aborting the whole parse.
                        try {
                            version.bannerSize.width = versionObj.getJSONObject("image").getJSONObject("mobile_size").getInt("width");
                            version.bannerSize.height = versionObj.getJSONObject("image").getJSONObject("mobile_size").getInt("height");
                        } catch (Exception e) {
                            //don't worry, not deadly
                        }

                        try {
                            // scale_type and orientation are ordinals into their enums; an
                            // out-of-range number throws and is ignored like a missing key.
                            version.scaleType = ImageView.ScaleType.values()[versionObj.getJSONObject("image").getInt("scale_type")];
                        } catch (Exception e) {
                            //not deadly
                        }
                        try {
                            version.location = versionObj.getJSONObject("image").getString("location");
                        } catch (Exception e) {
                            //not deadly
                        }
                        try {
                            version.orientation = BannerVersion.Orientation.values()[versionObj.getInt("orientation")];
                        } catch (Exception e) {
                            //not deadly
                        }
                        try {
                            version.slug = versionObj.getString("slug");
                        } catch (Exception e) {
                            //not deadly
                        }

                        version.backgroundColor = versionObj.getString("background_color");

                        String imageHash = Utils.md5(version.image);
                        // ImageManager.download skips the network when the file is already on
                        // disk. Each download call also records the hash, so the cleanup at the
                        // end of a fresh parse keeps that file.
                        if (fromRequest) {
                            // new stack, no exists seek

                            imageManager.download(version.image, imageHash, new ImageManager.ImageManagerCallback() {
                                @Override
                                public void onSuccess() {
                                    // Runs on the download thread, possibly well after loadContent
                                    // has returned; until then the version stays marked as not
                                    // downloaded.
                                    version.downloaded = true;
                                }
                            });
                        } else {
                            // Cached content reuses a file already on disk; only missing files are
                            // fetched.
                            if (imageManager.exists(imageHash)) {
                                version.downloaded = true;
                            } else {
                                imageManager.download(version.image, imageHash, new ImageManager.ImageManagerCallback() {
                                    @Override
                                    public void onSuccess() {
                                        version.downloaded = true;
                                    }
                                });
                            }
                        }

                        // point the image at its local file
                        version.image = imageManager.expandImageHash(imageHash);

                        // Every zone field below is required; a missing one aborts the whole parse
                        // through the outer catch.
                        JSONArray zones = versionObj.getJSONArray("zones");
                        for (int k = 0; k < zones.length(); k++) {
                            JSONObject zoneObj = zones.getJSONObject(k);
                            final VersionZone versionZone = new VersionZone();

                            versionZone.name = zoneObj.getString("name");

                            versionZone.bounds.top = zoneObj.getJSONObject("position").getInt("top");
                            versionZone.bounds.left = zoneObj.getJSONObject("position").getInt("left");
                            versionZone.bounds.width = zoneObj.getJSONObject("size").getInt("width");
                            versionZone.bounds.height = zoneObj.getJSONObject("size").getInt("height");

                            versionZone.url = zoneObj.getString("url");

                            versionZone.text = zoneObj.getString("text");
                            versionZone.color = zoneObj.getString("color");
                            versionZone.fontSize = zoneObj.getInt("fontSize");

                            version.zones.add(versionZone);
                        }

                        banner.addVersion(version);
                    }
                }

                JSONObject conditionObject = obj.getJSONObject("conditions");
                // Null when the object has neither an "OR" nor an "AND" key, or when its contents
                // fail to parse.
                final Condition condition = conditionsToModel(conditionObject);
                banner.condition = condition;

                JSONArray placeholders = obj.getJSONArray("placeholders");
                for (int j = 0; j < placeholders.length(); j++) {
                    MHxPromo.PlacementZone placementZone;
                    try {
                        // Unknown zone names are logged and skipped, so the banner still reaches
                        // the other zones it lists.
                        placementZone = MHxPromo.PlacementZone.getEnum(placeholders.getString(j));
                        if (placementZone == null) {
                            throw new Exception("Unknown placementZone '" + placeholders.getString(j) + "'");
                        }
                    } catch (Exception p) {
                        Log.e("MHXP", p.getMessage());
                        continue;
                    }
                    BannerGroup group = banners.get(placementZone);
                    if (group == null) {
                        group = new BannerGroup(placementZone);
                        banners.put(placementZone, group);
                    }

                    // The same Banner instance is added to every listed zone, so a change to it
                    // shows in all of them.
                    group.add(banner);
                }

            }
            SharedPrefsHelper sharedPrefsHelper = new SharedPrefsHelper(context);
            // Stored only after every banner has parsed, so a failed parse leaves the previous
            // hash in place.
            sharedPrefsHelper.setLastRequestHash(responseObject.getString("hash"));


        } catch (Exception x) {
            Log.e("MHXP", x.getMessage());
            return false;
        }

        // Cleanup runs only after a fresh round, because only then has every image of the current
        // data been registered with this ImageManager. On cached loads, files already on disk are
        // not registered.
        if (fromRequest) {
            imageManager.cleanup();
        }

        initBannerProviders();


        return true;
    }

    /**
     * Builds one AdInitModel per ad type across all zones and starts each provider once. Plain
     * BANNER and INTERSTITIAL banners, and banners whose app key and signature are both empty, are
     * skipped. A banner listed in several zones is seen more than once, and such repeats fold into
     * the same model.
     */
    private void initBannerProviders() {
        ArrayList<AdInitModel> adInits = new ArrayList<>();
        for (Map.Entry<MHxPromo.PlacementZone, BannerGroup> entry : banners.entrySet()) {
            for (Banner b : entry.getValue().banners) {
                if (   b.type == MHxPromo.Type.BANNER
                    || b.type == MHxPromo.Type.INTERSTITIAL
                    || (b.appKey.equals("") && b.appSig.equals(""))) {
                    continue;
                }

                boolean found = false;
                for (AdInitModel obj : adInits) {
                    if (obj.adType == b.adType) {
                        found = true;
                        // Key and signature come from the first banner seen for an ad type. Later
                        // banners can only turn hasVideo on, when one of them is AD_VIDEO, and
                        // once true it stays true.
                        obj.hasVideo = (!obj.hasVideo) ? b.type == MHxPromo.Type.AD_VIDEO : obj.hasVideo;
                        break;
                    }
                }

                if (!found) {
                    AdInitModel init = new AdInitModel();
                    init.adType = b.adType;
                    init.appKey = b.appKey;
                    init.appSig = b.appSig;
                    if (b.type == MHxPromo.Type.AD_VIDEO) {
                        init.hasVideo = true;
                    }
                    adInits.add(init);
                }
            }
        }

        for (AdInitModel init : adInits) {
            init.adType.getProvider().init(context, init.appKey, init.appSig, init.hasVideo);
        }

    }


    /**
     * "OR" is checked before "AND", so an object with both keys is read as OR. Any parsing
     * exception yields null, and a nested null is stored as-is in the parent's conditions list.
     */
    private Condition conditionsToModel(JSONObject conditionObject) {
        try {
            if (conditionObject.has("OR")) {
                return processCondition(conditionObject, Condition.Operator.OR);
            } else if (conditionObject.has("AND")) {
                return processCondition(conditionObject, Condition.Operator.AND);
            }
        } catch (Exception e) {
            Log.d("MHXP", "Condition processing failure: " + e.getMessage());
        }

        return null;
    }

    /**
     * Each array element is either a nested group, recursed into conditions, or a param leaf with
     * "param", "op" and "val". The type field is overwritten for each element, so the last element
     * decides it. For {"AND":[{"param":...},{"OR":[...]}]} the result has one param, one nested
     * condition and type OPERATOR.
     */
    private Condition processCondition(JSONObject conditionObject, Condition.Operator operatorType) throws Exception {
        Condition condition = new Condition();
        condition.operator = operatorType;

        JSONArray conditionArray = conditionObject.getJSONArray(operatorType.toString());
        for (int index = 0; index < conditionArray.length(); index++) {
            JSONObject jsonObject = conditionArray.getJSONObject(index);

            if (jsonObject.has(Condition.Operator.OR.toString()) || jsonObject.has(Condition.Operator.AND.toString())) {
                condition.type = Condition.Type.OPERATOR;
                condition.conditions.add(conditionsToModel(jsonObject));
            } else {
                ConditionParam param = new ConditionParam();
                param.name = ConditionParam.Name.getEnum(jsonObject.getString("param"));
                param.op = ConditionParam.Operator.getEnum(jsonObject.getString("op"));
                param.value = jsonObject.getString("val");

                condition.type = Condition.Type.PARAM;
                condition.params.add(param);
            }
        }
        return condition;
    }
}
