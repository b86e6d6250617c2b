/*
 * Maps country codes to numeric ids and full names, loaded from two bundled JSON assets. load
 * builds an ISO2-to-id map and a code-to-name map, then derives an ISO3-to-id map through Locale.
 * Lookups return -1 or an empty string when data is missing. The lifecycle callbacks do nothing,
 * and the helper is global, so it survives destroys that are not finishing.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solvavex.solitaire.analytics.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import net.zenvevik.android.utils.Logger;

public class CountryHelper implements IModule {

    Map<String,Integer> countryMapIso2;
    Map<String,Integer> countryMapIso3;
    Map<String,String> countryLookupMap;

    public CountryHelper(Context c){
        load(c);
    }

    /**
     * An IOException stops loading partway, so maps not yet built stay null and their lookups fall
     * back to defaults. ISO2 codes that Locale has no three-letter code for are left out of the
     * ISO3 map.
     */
    public void load(Context c){
        AssetManager am = c.getAssets();
        try {
            InputStream json = am.open("countries_formatted.json");
            Type collectionType = new TypeToken<Map<String, Integer>>(){}.getType();
            countryMapIso2 =  new GsonBuilder().create().fromJson(new BufferedReader(new InputStreamReader(json)),collectionType);

            json = am.open("countries_fullName.json");
            collectionType = new TypeToken<Map<String, String>>(){}.getType();
            countryLookupMap =  new GsonBuilder().create().fromJson(new BufferedReader(new InputStreamReader(json)),collectionType);

            countryMapIso3 = new HashMap<String, Integer>(countryMapIso2.size());

            for (Map.Entry<String, Integer> i : countryMapIso2.entrySet()) {
                try {
                    countryMapIso3.put(new Locale("", i.getKey()).getISO3Country(), i.getValue());
                }catch(MissingResourceException e) {
                    // NOOP

                }
            }

            Logger.d( "loaded ok");
        } catch (IOException e) {
            e.printStackTrace();
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    /**
     * Returns -1 for a code not matched exactly as stored, or when the map failed to load.
     */
    public int getCountryIdIso2(String ISOcode){
        int res = -1;

        if(countryMapIso2 !=null) {
            Integer value = countryMapIso2.get(ISOcode);
            if(value!=null)
                res = value;
        }

        return res;
    }

    public int getCountryIdIso3(String ISOcode){
        int res = -1;

        if(countryMapIso3 !=null) {
            Integer value = countryMapIso3.get(ISOcode);
            if(value!=null)
                res = value;
        }

        return res;
    }

    /**
     * Reverse lookup that scans every entry. If several codes share the id, the last one iterated
     * wins; an unknown id gives an empty string.
     */
    public String getCountryCodeIso2(int cntId){
        String code = "";
        if(countryMapIso2 !=null) {
            for (Map.Entry<String, Integer> entry : countryMapIso2.entrySet()) {
                if (entry.getValue().equals(cntId))
                    code = entry.getKey();
            }

        }
        return code;
    }

    /**
     * Returns an empty string when the names asset didn't load, but null for a code missing from a
     * loaded map.
     */
    public String getCountryFullName(String code){
        return countryLookupMap == null ? "" : countryLookupMap.get(code);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isGlobal() {
        return true;
    }
}
