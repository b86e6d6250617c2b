/*
 * Creates and owns the app's modules in a map keyed by the Module enum, and passes lifecycle calls
 * on to them. init must run first: it always registers the end-game timer, the purchase validator
 * and the country helper, and adds the others only when their feature flag is enabled.
 * onDestroy(false) tears down only non-global modules, while onDestroy(true) tears down and
 * removes them all. Callers fetch modules with get, optionally cast to a type.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.helpers.GrowMobileHelper;
import com.solvavex.solitaire.sounds.SoundPoolManager;
import com.solvavex.solitaire.tourney.stats.StatsHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

public class ModuleManager {
    public enum Module {
        TIMER_STORE,
        TIMER_END_GAME,
        PURCHASE_VALIDATOR,
        CONTROL_HANDLER,
        COUNTRY_HELPER,
        SOUND_MANAGER,
        AVATAR_PACKAGE_HANDLER,
        GROWMOBILE_HELPER,
        STATS_HANDLER,
    }

    HashMap<Module,IModule> moduleMap;

    public void init(Context c){
        Logger.d( "init ");
        moduleMap = new HashMap<>();
        moduleMap.put(Module.TIMER_END_GAME,new EndGameTimer());
        moduleMap.put(Module.PURCHASE_VALIDATOR, new PurchaseValidator(c));

        if(Config.enabled(FeatureDef.FT_CDN_CONTROL)) {
            moduleMap.put(Module.CONTROL_HANDLER, new ConfigHandler(c));
        }

        moduleMap.put(Module.COUNTRY_HELPER, new CountryHelper(c));

        if(Config.enabled(FeatureDef.FT_SOUNDS)) {
            moduleMap.put(Module.SOUND_MANAGER, new SoundPoolManager(c));
        }

        if(Config.enabled(FeatureDef.FT_CDN_AVATAR_ONTHEFLY)) {
            moduleMap.put(Module.AVATAR_PACKAGE_HANDLER, new AvatarPackageHandler(c));
        }

        if(Config.enabled(FeatureDef.FT_GROWMOBILE)) {
            moduleMap.put(Module.GROWMOBILE_HELPER, new GrowMobileHelper(c));
        }

        if(Config.enabled(FeatureDef.FT_STATS_LOCAL)) {
            moduleMap.put(Module.STATS_HANDLER, new StatsHandler(c));
        }
    }

    /**
     * Requires init, because the map is null before it runs.
     */
    public void onCreate(){
        for(IModule i : moduleMap.values()) {
            i.onCreate();
        }
    }

    /**
     * Keys are collected and removed after the loop, because removing entries while iterating over
     * entrySet would throw ConcurrentModificationException.
     */
    public void onDestroy(boolean finish){
        Set<Module> toRemove = new HashSet<>();

        for(Map.Entry<Module, IModule> e : moduleMap.entrySet()){
            IModule m = e.getValue();

            if(m.isGlobal() && !finish) {
                continue;
            }

            m.onDestroy();
            toRemove.add(e.getKey());
        }

        moduleMap.keySet().removeAll(toRemove);
    }

    /**
     * Returns null before init or when the module wasn't registered, for example
     * AVATAR_PACKAGE_HANDLER with its feature disabled.
     */
    public IModule get(Module m){
        return moduleMap !=null ? moduleMap.get(m) : null;
    }

    /**
     * Returns null for a missing module or one of another type, since a failed cast is swallowed.
     */
    public <T extends IModule> T get(Module m, Class<T> type) {
        T ret = null;
        try {
            ret = type.cast(get(m));
        } catch (ClassCastException ex) {

        }
        return ret;
    }


}
