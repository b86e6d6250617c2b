/*
 * Shared base for the game's screens, shown as fragments hosted by MainActivity. Arguments and
 * saved state go through setParams, which restores the logic state and the slide-animation flag;
 * replace then installs the fragment in a container with that animation. Views are inflated from
 * getLayoutId and can be given an animation overlay. Once the activity is created, the fragment
 * posts a begin navigation event on the global bus, and closing or pressing back posts a finish
 * event the same way. setCanRotate, together with the pending-rotation flag, drives the activity's
 * requested orientation.
 */
package com.solvavex.solitaire.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.ResourceConfig;
import com.solvavex.resource.Injector;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.sounds.SoundPoolManager;
import com.solvavex.solitaire.tourney.TourneyHelper;

import net.zenvevik.android.utils.Logger;

public abstract class BaseFragment extends Fragment implements EventDefinitions {
    private static final String TAG = "BaseFragment";
    /**
     * Keys for the argument and saved-state bundles shared with subclasses and navigation code; of
     * these, this class itself reads only STATE and TRANSACTION_ANIM_LEFT_RIGHT.
     */
    public static final String DISPLAY_TYPE = "display_type";
    public static final String LAYOUT = "layout";
    public static final String TYPE = "type";
    public static final String ARGS = "args";
    public static final String SHOW_BTN_CLOSE = "show_btn_close";
    public static final String TITLE = "title";
    public static final String TITLE_ID = "title_id";
    public static final String RES_ID_ICON = "res_id_icon";
    public static final String RES_ID_IMG = "res_id_img";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_ID = "message_id";
    public static final String STATE = "logic_state";
    public static final String ACTION_POS = "action_positive";
    public static final String ACTION_NEG = "action_negative";
    public static final String LABEL_POS = "label_positive";
    public static final String LABEL_POS_ID = "label_positive_id";
    public static final String LABEL_NEG_ID = "label_negative_id";
    public static final String LABEL_NEG = "label_negative";
    public static final String ENTRY_POINT = "entry_point";
    public static final String TRANSACTION_ANIM_LEFT_RIGHT = "transaction_anim_left_right";
    public static final String BACKGROUND_RES = "background_res";
    public static final String SHOW_SALE = "show_sale";
    public static final String SALE_INFO = "sale_info";
    public static final String SHUFFLE_4K = "shuffle4k";
    public static final String IS_WIN = "is_win";
    public static final String FIRST_RUN = "first_run";
    public static final String TOURNEY = "tourney";
    public static final String MILLIS = "milis";
    public static final String POSITION_UPDATE = "position_update";
    public static final String ROUND = "round";
    public static final String LDB_SCORE = "ldb_score";
    public static final String LDB_RANK = "ldb_rank";
    public static final String IN_GAME = "in_game";
    public static final String COUNTER_ENABLED = "counter_enabled";
    /**
     * The selected world-tour city, taken from TourneyHelper in onAttach. Any value above zero
     * counts as world-tour mode, so zero or a negative value means none.
     */
    private int cityIndexWT;

    public int getCityIndexWT() {
        return cityIndexWT;
    }

    protected boolean isWorldTour() {
        return cityIndexWT > 0;
    }

    protected void setCityIndexWT(int cityIndexWT) {
        this.cityIndexWT = cityIndexWT;
    }

    public void setInitOrientation(boolean initOrientation) {
        this.initOrientation = initOrientation;
    }

    /**
     * Set through setPendingRotation; setCanRotate fires onPendingRotation when rotation is
     * allowed again while this is still true.
     */
    private boolean pendingRotation = false;
    private boolean canRotate = true;
    protected boolean paused;
    protected boolean initOrientation = false;
    private boolean animLR;

    /**
     * Builds an arguments bundle carrying the slide-animation key. setParams checks only that the
     * key exists, so the boolean stored here does not change the outcome.
     */
    public static Bundle getAnimationArgs(boolean animLR) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(TRANSACTION_ANIM_LEFT_RIGHT, animLR);
        return bundle;
    }

    /**
     * Subclasses return their navigation screen; with the null default, replace tags the fragment
     * as "Modal".
     */
    protected NavDef.Event getScreen() {
        return null;
    }

    /**
     * Subclass-defined state, saved under STATE in onSaveInstanceState and restored in setParams.
     */
    private int logicState;

    protected int getLogicState() {
        return logicState;
    }

    protected void setLogicState(int logicState) {
        this.logicState = logicState;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // With the orientation-override feature on, the framework handling is skipped and the
        // change is only logged.
        if (!Config.enabled(FeatureDef.FT_ORIENTATION_CHANGE_OVERRIDE))
            super.onConfigurationChanged(newConfig);
        Logger.d("new orient " + newConfig.orientation + " fragment orientation " + orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is applied after the arguments, so a recreated fragment keeps its saved
        // logic state over the one in its arguments.
        if (getArguments() != null) {
            setParams(getArguments());
        }
        if (savedInstanceState != null)
            setParams(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any layout containing a view with the btnClose id gets the shared close behaviour
        // without extra code.
        View btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose();
                }
            });
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null)
            outState.putInt(STATE, getLogicState());
    }

    /**
     * Absent keys leave the current values untouched. The slide flag can only be switched on here,
     * never back off.
     */
    protected void setParams(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(STATE))
            logicState = savedInstanceState.getInt(STATE, 1);
        if (savedInstanceState.containsKey(TRANSACTION_ANIM_LEFT_RIGHT)) {
            animLR = true;
        }
    }

    public void replace(FragmentManager fragManager, int rootId) {
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        {
            // Arguments are read here because replace can run before onCreate, and the animation
            // flag must be known before the transaction is built.
            if (getArguments() != null) {
                setParams(getArguments());
            }
        }
        if (hasSlideAnimRL()) {
            fragTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left);
        }

        fragTransaction.disallowAddToBackStack();
        // The tag is the screen's enum name, or "Modal" when getScreen returns null.
        fragTransaction.replace(rootId, this, getScreen() != null ? getScreen().name() : "Modal");
        // A plain commit throws if the activity state has already been saved, so the flag chooses
        // between that and committing with possible state loss.
        if (Config.enabled(FeatureDef.FT_GUI_PENDING_FRAGMENT_DURING_PAUSED))
            fragTransaction.commit();
        else
            fragTransaction.commitAllowingStateLoss();
    }

    private boolean hasSlideAnimRL() {
        return animLR;
    }

    private MainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity fails this cast.
        mainActivity = (MainActivity) activity;

        // Init city selection
        TourneyHelper tourneyHelper = new TourneyHelper(mainActivity);
        // The selected city becomes cityIndexWT, which isWorldTour reads.
        int tourneyType = tourneyHelper.getSelectedCity();
        setCityIndexWT(tourneyType);
    }

    /**
     * Subclasses return true to get an extra FrameLayout, with the getAnimationOverlayId id, added
     * on top of their layout.
     */
    protected boolean hasAnimationOverlay() {
        return false;
    }

    protected int getAnimationOverlayId() {
        return R.id.animationOverlayReservedId;
    }

    /**
     * Returns null before the view exists or when no overlay was added.
     */
    public FrameLayout getAnimationOverlay() {
        if (getView() == null)
            return null;
        return (FrameLayout) getView().findViewById(getAnimationOverlayId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        if (hasAnimationOverlay()) {
            FrameLayout fl = null;
            // A FrameLayout root receives the overlay as its last child, so the overlay draws
            // above the rest; any other root is first wrapped in a full-size FrameLayout.
            if (v instanceof FrameLayout)
                fl = (FrameLayout) v;
            else {
                fl = new FrameLayout(container.getContext());
                fl.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            FrameLayout overlay = new FrameLayout(container.getContext());
            overlay.setId(getAnimationOverlayId());
            fl.addView(overlay);
            return fl;
        }
        return v;
    }

    protected int orientation;

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Default resource attributes are applied across the view tree, then onBegin posts the
        // begin event, and finally the current configuration orientation is stored for
        // setCanRotate to lock to.
        Injector.applyAll(ResourceConfig.defaultAttributes, null, getView());
        onBegin();
        orientation = getActivity().getResources().getConfiguration().orientation;
        Logger.d("orientation " + orientation);

    }

    protected void onBegin() {
        navigationEvent(NavDef.Event.begin);
    }

    /**
     * Subclasses override this with their layout resource; onCreateView inflates whatever it
     * returns.
     */
    protected int getLayoutId() {
        return 0;
    }

    public MainActivity getNavManager() {
        return mainActivity;
    }

    public SolitaireApplication getApp() {
        // Null until onAttach has stored the host activity.
        return mainActivity != null ? mainActivity.getSolitaireApp() : null;
    }

    /**
     * Valid only while the view exists, since getView returns null before onCreateView and after
     * the view is destroyed.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public <T extends View> T findViewById(int id, Class<T> type) {
        return (type.cast(getView().findViewById(id)));
    }

    /**
     * Without an attached MainActivity, no finish event is posted.
     */
    protected void onClose() {
        if (getNavManager() != null) {
            navigationEvent(NavDef.Event.finish);
        }
    }
    

    /**
     * @return true if the view is handling the back press or false if the back press
     * should be propagated to the Activity
     */
    public boolean onBackPressed() {
        // Returns false when not attached, so the activity handles the back press; otherwise it
        // closes this screen and consumes the press.
        if (getNavManager() == null)
            return false;
        onClose();
        return true;
    }

    protected void setSoundEnabled(boolean setEnabled) {
        if (getNavManager() != null) {
            SoundPoolManager spm = getNavManager().getSoundManager();
            if (spm != null)
                spm.setSoundEnabled(setEnabled);
        }
    }

    /**
     * Plays only when a sound manager exists and sound is enabled; otherwise the call does
     * nothing.
     */
    protected void playSound(String key) {
        if (getNavManager() != null) {
            SoundPoolManager spm = getNavManager().getSoundManager();
            if (spm != null && spm.ismSoundEnabled()) {
                spm.playSoundByName(key);
            }
        }
    }

    public void toggleHideyBar() {
        int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // Immersive mode counts as on when the sticky-immersive bit is already set, because OR-ing
        // the bit in leaves the value unchanged only in that case.
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.i(TAG, "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation, fullscreen and sticky immersive flags are toggled together.
        if (Build.VERSION.SDK_INT >= 14) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getActivity().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
    }

    /**
     * A null or empty event list is ignored; otherwise one NavEvent, carrying this fragment and
     * every event, is posted to the global bus.
     */
    protected void navigationEvent(NavDef.Event... args) {
        if (args == null || args.length == 0)
            return;

        GlobalEventBus.get().post(new NavEvent(this, args));

    }

    public void setCanRotate(boolean canRotate) {
        Logger.d("canRotate " + canRotate + " pending  " + isPendingRotation());

        // onPendingRotation fires only on a change from false to true while a rotation is pending;
        // calling again with true does not fire it a second time.
        boolean old = this.canRotate;
        this.canRotate = canRotate;
        if (isPendingRotation() && canRotate && !old) {
            onPendingRotation();
        }

        if (getActivity() != null) {
            // On tablet orientation, rotation is either released to the sensor or pinned to the
            // stored orientation.
            if (Config.isUiTabletOrientation(getActivity()))
                getActivity().setRequestedOrientation(canRotate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : orientation);
            // Without the tablet override the activity is forced to portrait, replacing the
            // request above; with the override, a lock is computed from the current configuration
            // and the display size.
            if (!Config.isUiTabletOrientationOverride(getActivity()))
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else {
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                int rot = display.getRotation();
                Logger.d("rotation " + rot);
                Point size = new Point();
                display.getSize(size);
                Logger.d("size.x " + size.x + " size.y" + size.y);


                Logger.d("rotation " + rot);

                // map the configuration orientation to a sensor-locked requested orientation
                orientation = getActivity().getResources().getConfiguration().orientation;
                int lockOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        lockOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                        break;
                    case Configuration.ORIENTATION_UNDEFINED:
                        lockOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        // A landscape configuration is checked against the display size. For
                        // example, 1920x1080 gives x > y and locks sensor landscape, while a
                        // taller-than-wide size locks sensor portrait.
                        if((size.x > size.y)) {
                            lockOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                        } else
                            lockOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                }

                // When rotation is allowed the request is unspecified; the computed lock applies
                // only while canRotate is false.
                int set = canRotate ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : lockOrientation;
                Logger.d("setting orientation " + set);
                getActivity().setRequestedOrientation(set);
            }
        }
    }

    /**
     * Hook for subclasses, called from setCanRotate; it does nothing by default.
     */
    protected void onPendingRotation() {

    }

    public void setPendingRotation(boolean pending) {
        Logger.d("pending " + pending);
        this.pendingRotation = pending;
    }

    public boolean canRotate() {
        return canRotate;
    }

    public boolean isPendingRotation() {
        return pendingRotation;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment.
     */
    protected Handler handler = new Handler() {
    };

}
