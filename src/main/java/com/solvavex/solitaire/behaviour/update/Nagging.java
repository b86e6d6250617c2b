/*
 * Base update-nagging behaviour, backed by the shared preferences file "naggingBehaviour" and kept
 * as a single instance per process. The get method builds the instance once and picks a subclass
 * from feature flags: NaggingCDN if CDN control is enabled, otherwise NaggingStore if the store
 * check is enabled, otherwise this class. This base class never allows a nag and always reports
 * NO_UPDATE, and its view and update hooks do nothing. Subclasses override those hooks and reach
 * the host activity through getActivity.
 */
package com.solvavex.solitaire.behaviour.update;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.ui.MainActivity;

public class Nagging extends SharedPreferencesHelper {

    private static Nagging mInstance;
    MainActivity mainActivity;

    public enum UpdateStage {
        NO_UPDATE,
        Stage1,
        Stage2,
        Stage3
    }

    protected Nagging(MainActivity act) {
        super(act);
        mainActivity = act;
    }

    @Override
    public boolean isGlobal() {
        return true;
    }

    @Override
    public String getFile() {
        return "naggingBehaviour";
    }

    public void onScreenView(boolean isWifiConnected) {

    }

    /**
     * A restriction applies only on the first page, and only when FT_NAGGING_DISPLAY_ENDGAME is
     * disabled.
     */
    protected boolean hasRestriction(boolean isFirstPage) {
        return isFirstPage && !Config.enabled(FeatureDef.FT_NAGGING_DISPLAY_ENDGAME);
    }

    public boolean canShowNagging(boolean isFirstPage) {
        return false;
    }

    public UpdateStage getNaggingStage(boolean isFirstPage) {
        return UpdateStage.NO_UPDATE;
    }

    protected MainActivity getActivity() {
        return mainActivity;
    }

    public void checkUpdateWasPerformed() {
    }

    /**
     * Only the first call's activity matters; later calls return the cached instance whatever is
     * passed. If the first call passes null, init returns the still-null field, so get returns
     * null and will try again next time.
     */
    public static Nagging get(MainActivity activity) {
        if (mInstance == null) {
            mInstance = init(activity);
        }
        return mInstance;
    }

    private static Nagging init(MainActivity mainActivity) {

        if (mainActivity == null) {
            return mInstance;
        }

        if (Config.enabled(FeatureDef.FT_NAGGING_CDN_CONTROL)) {
            return new NaggingCDN(mainActivity);
        } else if (Config.enabled(FeatureDef.FT_NAGGING_STORE_CHECK)) {
            return new NaggingStore(mainActivity);
        }
        return new Nagging(mainActivity);
    }

    /**
     * Drops the activity reference and clears the singleton only when it is this object, so the
     * next get builds a fresh instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mainActivity = null;
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
