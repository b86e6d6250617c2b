/*
 * Keeps a fixed, static table of bubble entries keyed by view id, each with its message string and
 * placement, and remembers per entry whether it was already consumed. Creating an instance loads a
 * JSON list from shared preferences and copies the saved consumed flags onto the table's entries
 * by matching labels. consumeClick marks an entry consumed the first time its view id is passed
 * and at once writes the whole table back as JSON. Because the table is static, every instance
 * reads and changes the same entry objects.
 */
package com.solvavex.solitaire.game.ftue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.solvavex.solitaire.game.ftue.FtueEntity.PositionType.ABOVE;
import static com.solvavex.solitaire.game.ftue.FtueEntity.PositionType.BELOW;
import static com.solvavex.solitaire.game.ftue.FtueEntity.PositionType.LEFT;
import static com.solvavex.solitaire.game.ftue.FtueEntity.PositionType.RIGHT;

public class FtueBubbleHelper extends SharedPreferencesHelper {

    private static final String PREF_FTUE_MAP = "PREF_FTUE_MAP";
    private static final String FILE_NAME = "FILE_FTUE";

    /**
     * View ids that isAttachedToMenu treats as menu items; each also has an entry in idMap with
     * ABOVE placement.
     */
    static List<Integer> sMenuViewIds = new ArrayList<>();

    static {
        sMenuViewIds.add(R.id.btnSettings);
        sMenuViewIds.add(R.id.btnStore);
        sMenuViewIds.add(R.id.btnMagnet);
        sMenuViewIds.add(R.id.btnHelp);
        sMenuViewIds.add(R.id.btnExit);

    }

    /**
     * Static registry of every known entry, keyed by view id and filled once at class load, so
     * loadValues and consumeClick always work on these same objects. Labels must stay unique
     * because persistence matches entries by label, not by id.
     */
    private static final Map<Integer, FtueEntity> idMap = new HashMap<>();

    static {
        FtueEntity entity;
        entity = new FtueEntity(R.id.btnOpenMenu, R.string.ftue_message_button_open_menu, "btnOpenMenu", ABOVE);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnNewGame, R.string.ftue_message_button_new_game, "btnNewGame", BELOW);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.deckFaceDownReservedId, R.string.ftue_message_deck, "deckFaceDown", LEFT);
        idMap.put(entity.getViewId(), entity);

        // Three placements: RIGHT for the default layout, LEFT in landscape and LEFT in tablet
        // portrait.
        entity = new FtueEntity(R.id.btnHint, R.string.ftue_message_button_hint, "btnHint", RIGHT, LEFT, LEFT);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnUndo, R.string.ftue_message_button_undo, "btnUndo", RIGHT, LEFT, LEFT);
        idMap.put(entity.getViewId(), entity);

        // No placement given, so all three placements default to ABOVE.
        entity = new FtueEntity(R.id.btnAddMagic, R.string.ftue_message_button_plus, "btnAddMagic");
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnMagic, R.string.ftue_message_button_magic, "btnMagic", BELOW);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.anyCardViewReservedId, R.string.ftue_message_any_card_touch, "anyCard", ABOVE);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnFbConnect, R.string.ftue_message_button_free_magic, "btnFbConnect");
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnMegaSale, R.string.ftue_message_button_megasale, "btnMegaSale");
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnSettings, R.string.ftue_message_button_settings, "btnSettings", ABOVE);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnStore, R.string.ftue_message_button_plus, "btnShare", ABOVE);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnMagnet, R.string.ftue_message_button_magnet, "btnMagnet", ABOVE);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnHelp, R.string.ftue_message_button_help, "btnHelp", ABOVE);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.btnExit, R.string.ftue_message_button_exit, "btnExit", ABOVE);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.ftueSingleScore, R.string.ftue_message_single_score, "singleScore", RIGHT);
        // Duration is transient in FtueEntity, so this 2000 is never persisted and comes only from
        // this static block.
        entity.setDuration(2000);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.ftueDoubleScore, R.string.ftue_message_double_score, "doubleScore", RIGHT);
        entity.setDuration(2000);
        idMap.put(entity.getViewId(), entity);

        entity = new FtueEntity(R.id.soundButton, R.string.ftue_volume, "soundButton", ABOVE);

        idMap.put(entity.getViewId(), entity);
    }


    /**
     * Loads saved flags right away; each new instance re-reads the preferences and overwrites the
     * consumed flag of every shared entry found in the saved list.
     */
    public FtueBubbleHelper(Context context) {
        super(context);
        onCreate();
    }

    @Override
    public void onCreate() {
        loadValues();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    @Override
    public String getFile() {
        return FILE_NAME;
    }


    /**
     * Throws NullPointerException when viewId has no entry, so getMessage must only be called with
     * registered ids.
     */
    private int getStringId(Integer viewId) {
        return idMap.get(viewId).getStringResId();
    }

    public String getMessage(FtueEntity entity) {
        return getMessage(entity.getViewId());
    }

    public String getMessage(Integer viewId) {
        int stringId = getStringId(viewId);
        return getContext().getResources().getString(stringId);
    }

    public boolean isAttachedToMenu(FtueEntity ent) {
        return ent != null && sMenuViewIds.contains(ent.getViewId());
    }


    /**
     * Returns true only on the first call for a registered id; unknown ids and already consumed
     * entries return false without writing. Example: a first click on R.id.btnHint sets consumed,
     * saves and returns true; a second click returns false.
     */
    public boolean consumeClick(Integer viewId) {
        boolean result;
        FtueEntity ent =  idMap.get(viewId);
        if (ent != null && !ent.isConsumed()) {
            ent.setConsumed(true);
            saveValues();
            result = true;
        } else {
            result = false;
        }
        return result;
    }


    /**
     * With nothing saved, the default "[]" parses to an empty list, so loading changes no entry.
     */
    private List<FtueEntity> getSavedList() {
        String jsonList = getSharedPrefs().getString(PREF_FTUE_MAP, "[]");

        Gson gson = new GsonBuilder().create();
        Type listType = new TypeToken<ArrayList<FtueEntity>>() {
        }.getType();
        List<FtueEntity> list = gson.fromJson(jsonList, listType);

        return list;
    }


    /**
     * Only the consumed flag is copied back; saved entries whose label matches no registered entry
     * are skipped, and registered entries missing from the save keep their current flag.
     */
    private void populateValues(List<FtueEntity> ftueList) {
        for (FtueEntity ftue : ftueList) {
            FtueEntity existing = getEntityByLabel(ftue.getLabel());
            if (existing != null) {
                existing.setConsumed(ftue.isConsumed());
            }
        }
    }


    /**
     * Linear scan over the registry values; returns the first label match or null.
     */
    private FtueEntity getEntityByLabel(String label) {
        FtueEntity entity = null;
        for (FtueEntity ent : idMap.values()) {
            if (ent.getLabel().equals(label)) {
                entity = ent;
                break;
            }
        }
        return entity;
    }

    /**
     * Serializes every registry entry; Gson skips transient fields, so the JSON holds each entry's
     * label, its consumed flag under key "e" and its other non-transient fields.
     */
    private String getListJson() {
        List<FtueEntity> list = new ArrayList<>(idMap.values());
        Gson gson = new GsonBuilder().create();
        return gson.toJson(list);
    }

    private void saveValues() {
        SharedPreferences sp = getSharedPrefs();
        String json = getListJson();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(PREF_FTUE_MAP, json);
        // commit writes synchronously, so the flag is stored before consumeClick returns; its
        // boolean result is ignored.
        edit.commit();
    }

    private void loadValues() {
        List<FtueEntity> set = getSavedList();
        populateValues(set);
    }

    public FtueEntity getEntity(int id) {
        return idMap.get(id);
    }
}
