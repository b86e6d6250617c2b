/*
 * Loads opponent names from a CSV asset into one OpponentRegister per country, then hands out
 * random names. init must run before hasNames or getRandomName; until then the map is empty and
 * both return no data. Each line must split into first name, last name, country code and gender.
 * Any other field count is logged and skipped, and only countries listed in WT_COUNTRIES are kept.
 * A failure to open the asset is logged and yields an empty map.
 */
package com.solvavex.solitaire.worldtour;

import android.content.Context;
import android.content.res.AssetManager;

import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.worldtour.model.OpponentRegister;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.zenvevik.android.utils.Logger;

public class OpponentHelper {

    public static final String FILE_NAME = "ai_pool_03_04_2015.csv";
    public static final String SEPPARATOR = ",";
    /**
     * Only the keys are consulted, through containsKey; the values are never read.
     */
    public static final Map<Integer, Boolean> WT_COUNTRIES = new HashMap<Integer, Boolean>();

    static {
        WT_COUNTRIES.put(76, true);
        WT_COUNTRIES.put(11, true);
        WT_COUNTRIES.put(235, true);
        WT_COUNTRIES.put(110, true);
        WT_COUNTRIES.put(32, true);
        WT_COUNTRIES.put(40, true);
        WT_COUNTRIES.put(228, true);
        WT_COUNTRIES.put(177, true);
        WT_COUNTRIES.put(45, true);
        WT_COUNTRIES.put(83, true);
    }

    Context context;
    /**
     * Starts empty, so lookups before init find nothing and do not throw.
     */
    Map<Integer, OpponentRegister> opponentRegisterMap = new HashMap<Integer, OpponentRegister>();;
    public OpponentHelper(Context context) {
        this.context = context;
    }

    public void init() {
        opponentRegisterMap = loadFromAsset(context);
    }

    public boolean hasNames(int id) {
        OpponentRegister register = opponentRegisterMap.get(id);
        return register == null ? false : register.hasData();
    }

    private Map<Integer, OpponentRegister> loadFromAsset(Context context) {
        final AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(FILE_NAME);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
            return new HashMap<Integer, OpponentRegister>();
        }
        return readShuffleIds(is, WT_COUNTRIES);
    }

    private Map<Integer, OpponentRegister> readShuffleIds(InputStream is, Map filterCountryCodes) {
        Map<Integer, OpponentRegister> opponentMap = new HashMap<Integer, OpponentRegister>();
        if (is != null) {

            long st = System.currentTimeMillis();

            int count = 0;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // split drops trailing empty strings, so "Ana,Lee,76," yields three parts and
                    // is rejected. A name containing a comma yields more than four parts and is
                    // also rejected.
                    String[] args = line.split(SEPPARATOR);
                    onLineRead(args, opponentMap, filterCountryCodes);
                    count++;
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsHelper.logCrashlyticsException(e);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            long delta = System.currentTimeMillis() - st;
            Logger.d("finished loading opponents " + delta);
        }
        return opponentMap;
    }

    private void onLineRead(String[] args, Map<Integer, OpponentRegister> opponentMap, Map filterCountryCodes) {
        if (args != null && args.length == 4) {
            String firstName = args[0];
            String lastName = args[1];
            int country = -1;
            int gender = 0;
            try {
                // A line whose country field is not an integer is dropped.
                country = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                AnalyticsHelper.logCrashlyticsException(e);
                return;
            }
            try {
                // Gender may be numeric, or the words "female" (2) or "male" (1); any other text
                // drops the line.
                gender = Integer.parseInt(args[3]);
            } catch (NumberFormatException ex) {
                if ("female".equals(args[3])) {
                    gender = 2;
                } else if ("male".equals(args[3])) {
                    gender = 1;
                } else {
                    AnalyticsHelper.logCrashlyticsException(ex);
                    return;
                }
            }
            //filter by country
            if (filterCountryCodes.containsKey(country)) {
                // Creates a country's register on the first accepted line for that country.
                OpponentRegister register = opponentMap.get(country);
                if (register == null) {
                    register = new OpponentRegister(country);
                    opponentMap.put(country, register);
                }
                register.addFirstName(gender, firstName);
                register.addLastName(gender, lastName);
            }
        } else {
            Logger.e("err need 4 values !!");
        }
    }

    /**
     * Returns "" for a gender below 1, an unknown country or a register without data; any other
     * gender value goes to the register unchanged.
     */
    public String getRandomName(int country, int gender) {
        OpponentRegister register = opponentRegisterMap.get(country);
        return gender < 1 || register == null ? "" :
                !register.hasData() ? ""
                    : register.getRandomName(gender);
    }
}
