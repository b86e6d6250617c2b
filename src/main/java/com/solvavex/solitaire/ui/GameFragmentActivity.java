/*
 * Hosts the game screen as three stacked fragment slots: the game or main menu in gameContainer,
 * modals in modalContainer, and dialogs in dialogContainer, with a field tracking the current
 * occupant of each. Navigation events enter through show and clear, which choose a new board, a
 * new menu, or a modal built by reflection from the event. Showing a modal or dialog pauses the
 * layers beneath it, and hiding it resumes them. Across a configuration change, getState packs the
 * game into a GameState that onCreate reads back through loadState before super.onCreate. When the
 * pending-fragment feature is on, modal and game requests made while paused are stored and
 * replayed shortly after onPostResume.
 */
package com.solvavex.solitaire.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.feedback.FeedbackFragment;
import com.solvavex.solitaire.game.GameState;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.magic.AmazonMagicHelper;
import com.solvavex.solitaire.magic.GoogleMagicHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.magic.StoreItemsHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.AvatarPackageHandler;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.modules.CountryHelper;
import com.solvavex.solitaire.modules.EndGameTimer;
import com.solvavex.solitaire.modules.ModuleManager;
import com.solvavex.solitaire.modules.PurchaseValidator;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.sales.SalesHelper;
import com.solvavex.solitaire.sounds.SoundPoolManager;
import com.solvavex.solitaire.tourney.BaseTourney;
import com.solvavex.solitaire.ui.gameboard.GameFragment;
import com.solvavex.solitaire.ui.modals.BasicFragment;
import com.solvavex.solitaire.ui.modals.MainMenuFragment;
import com.squareup.otto.Subscribe;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.evo.drawer.EvoDrawer;

public class GameFragmentActivity extends BaseActivity
{

    protected User user;
    /**
     * Last menu passed to showMainMenu. Showing a game does not clear it, so forceReloadFragments
     * falls back to it only when gameFragment is null.
     */
    protected MainMenuFragment menuFragment;

    /**
     * While a modal is up, modalContainer is clickable. It is set to GONE while a dialog is shown.
     * dialogContainer is visible and clickable only while a dialog is shown.
     */
    protected FrameLayout modalContainer;
    protected FrameLayout dialogContainer;
    /**
     * Null means the slot is empty. Back press, pause and resume calls all skip null slots.
     */
    protected GameFragment gameFragment;
    protected BaseFragment modalFragment;
    protected BaseFragment dialogFragment;


    /**
     * loadState always leaves this non-null, so setGameResult and getGameResult rely on onCreate
     * having run first.
     */
    protected GameState gameState;
    /**
     * getState saves the board only when this is set, and a deferred game start in onPostResume
     * runs only when this is set.
     */
    protected BaseTourney currentTourney;


    private MagicHelper magicHelper;
    private SalesHelper salesHelper;

    /**
     * Set when startGame is called while paused with the pending feature on. It is cleared by a
     * started game or by closeGameFragment.
     */
    private boolean pendingGameFragment;
    /**
     * Holds the most recent modal requested while paused, so a later request overwrites an earlier
     * one. It is cleared once a modal is actually shown.
     */
    private BaseFragment pendingModalFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (getSolitaireApp().getModuleManager() == null)
        {
            getSolitaireApp().initModuleManager();
        }
        // Retained state is read before super.onCreate, which in FragmentActivity restores saved
        // fragments. A null result makes loadState install a fresh GameState.
        gameState = (GameState) this.getLastCustomNonConfigurationInstance();
        loadState(gameState);

        super.onCreate(savedInstanceState);


        if (Config.enabled(FeatureDef.FT_CDN_CONTROL))
        {
            ConfigHandler controlHandler = getControlHandler();
            if (controlHandler != null) controlHandler.applyConfiguration();

        }
        try
        {
            Config.enabled(FeatureDef.FT_APPSEE);
        }
        catch (Exception e)
        {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        // Fragments are looked up only when retained state exists. gameContainer may hold the main
        // menu or the empty board, hence the instanceof check before taking it as the game.
        if (gameState != null)
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gameContainer);
            if (fragment instanceof GameFragment) gameFragment = (GameFragment) fragment;
            modalFragment =
                (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.modalContainer);
            dialogFragment =
                (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.dialogContainer);
        }


        salesHelper = new SalesHelper(this);

        if ("GooglePlay".equals("Amazon"))
        {
            magicHelper = new AmazonMagicHelper(this);
        }
        else
        {
            magicHelper = new GoogleMagicHelper(this);
        }


        // Reuses the store items carried across the configuration change, if any, instead of
        // initialising from the SKU list alone.
        if (gameState != null && gameState.getStoreItemsHelper() != null)
        {
            magicHelper.init(getSalesHelper().getSkuList(), gameState.getStoreItemsHelper());
        }
        else
        {
            magicHelper.init(getSalesHelper().getSkuList());
        }

        getModuleManager().onCreate();

    }


    @Override
    public void onBackPressed()
    {
        // The press goes to the dialog first, then the modal, then the game. The first one that
        // returns true consumes it, and the activity's default handling runs only when none does
        // or all slots are empty.
        if ((dialogFragment == null || !dialogFragment.onBackPressed()) &&
            (modalFragment == null || !modalFragment.onBackPressed()) && (gameFragment == null ||
                                                                          !gameFragment
                                                                              .onBackPressed()))
        // super class handles the back press
            super.onBackPressed();
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        Logger.d("onRetainCustomNonConfigurationInstance");
        return getState();
    }

    /**
     * Builds a new GameState on every call instead of reusing the field. Store items are kept only
     * when at least one is available, and the board is saved only for a tourney whose game is
     * still running. The last game result is always copied.
     */
    protected GameState getState()
    {

        GameState gameState = new GameState();
        StoreItemsHelper stateStoreItemsHelper;
        if (magicHelper != null)
        {
            stateStoreItemsHelper = magicHelper.getStoreItemsHelper();
        }
        else
        {
            stateStoreItemsHelper = null;
        }

        if (stateStoreItemsHelper != null && stateStoreItemsHelper.countAvailableItems() > 0)
        {
            gameState.setStoreItemsHelper(magicHelper.getStoreItemsHelper());
        }
        if (currentTourney != null)
        {
            boolean isGameOver;
            // A null gameFragment counts as over, which also keeps saveGameState from being called
            // on null.
            if (gameFragment == null || gameFragment.isGameOver())
            {
                isGameOver = true;
            }
            else
            {
                isGameOver = false;
            }
            Logger.d("isGameOver " + isGameOver);
            gameState.setTourney(currentTourney);
            if (!isGameOver) gameFragment.saveGameState(gameState);
        }

        gameState.setGameResult(getGameResult());
        return gameState;
    }

    // return true if has game to resume
    protected boolean loadState(GameState state)
    {
        boolean hasGame;
        if (state == null)
        {
            gameState = new GameState();
            hasGame = false;
        }
        else
        {
            this.gameState = state;
            hasGame = state.hasSavedGame();
            currentTourney = state.getTourney();
            Logger.d("loadState hasGame " + state.hasSavedGame());
        }
        return hasGame;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // One second after resume, a stored modal is shown first and then a deferred game is
        // started. The game starts only if a tourney is set.
        if (Config.enabled(FeatureDef.FT_GUI_PENDING_FRAGMENT_DURING_PAUSED))
        {
            Handler h=new Handler();
            h.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (pendingModalFragment != null)
                    {
                        Logger.d("showing pending modal " + pendingModalFragment);
                        showModalFragment(pendingModalFragment);
                    }
                    if (pendingGameFragment && currentTourney != null)
                    {
                        Logger.d("starting pending game");
                        startGame();
                    }
                }
            },1000);
        }
    }

    /**
     * With the pending feature on, a call while paused only records the fragment and returns.
     * Otherwise the old modal is unregistered from the drawer and the new one replaces it in
     * modalContainer. The game is then paused and the container starts catching touches.
     */
    public void showModalFragment(BaseFragment fragment)
    {

        if (Config.enabled(FeatureDef.FT_GUI_PENDING_FRAGMENT_DURING_PAUSED))
        {
            if (isPaused())
            {
                pendingModalFragment = fragment;
                return;
            }
            else
            {
                pendingModalFragment = null;
            }
        }
        if (modalFragment != null && Config.isEvoEnabled())
        {
            EvoDrawer.get(this).unregisterContextual(this, modalFragment);
        }

        modalFragment = fragment;
        if (Config.isEvoEnabled())
        {
            // A drawer registration failure is swallowed so the modal is still shown.
            try
            {
                EvoDrawer.get(this).registerContextual(this, modalFragment);
            }
            catch (Exception e)
            {
                // registration failures are ignored
            }
        }
        modalFragment.replace(getSupportFragmentManager(), R.id.modalContainer);
        if (gameFragment != null) gameFragment.onPause();
        modalContainer.setClickable(true);

    }

    /**
     * Removal uses commitAllowingStateLoss, so it can run after state saving. The game is resumed
     * only when a modal was actually removed, but the container is made unclickable in every case.
     */
    public void hideModalFragment()
    {
        if (modalFragment != null)
        {
            if (Config.isEvoEnabled())
            {
                EvoDrawer.get(this).unregisterContextual(this, modalFragment);
            }

            getSupportFragmentManager().beginTransaction().remove(modalFragment)
                .commitAllowingStateLoss();
            modalFragment = null;
            if (gameFragment != null) gameFragment.onResume();
        }
        modalContainer.setClickable(false);
    }

    /**
     * The dialog sits above the modal. Both lower layers are paused and the modal container is
     * hidden until hideDialogFragment shows it again. The replace call discards any earlier
     * dialog.
     */
    public void showDialogFragment(BaseFragment fragment)
    {
        dialogFragment = fragment;
        getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
            .replace(R.id.dialogContainer, dialogFragment, "Dialog").commitAllowingStateLoss();
        if (gameFragment != null) gameFragment.onPause();

        if (modalFragment != null) modalFragment.onPause();

        modalContainer.setVisibility(View.GONE);
        dialogContainer.setVisibility(View.VISIBLE);
        dialogContainer.setClickable(true);
    }

    /**
     * Resumes the game and modal only if a dialog was present. The container visibility is
     * restored either way.
     */
    public void hideDialogFragment()
    {
        if (dialogFragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(dialogFragment)
                .commitAllowingStateLoss();
            dialogFragment = null;
            if (gameFragment != null) gameFragment.onResume();

            if (modalFragment != null) modalFragment.onResume();

        }
        modalContainer.setVisibility(View.VISIBLE);
        dialogContainer.setVisibility(View.GONE);

        dialogContainer.setClickable(false);
    }


    /**
     * Returns the new GameFragment. It returns null when the activity is finishing, or when the
     * start was deferred because the activity is paused. Any open modal is closed after the board
     * is replaced.
     */
    public BaseFragment startGame()
    {
        BaseFragment retFragment = null;
        if (!isFinishing())
        {
            if (Config.enabled(FeatureDef.FT_GUI_PENDING_FRAGMENT_DURING_PAUSED))
            {
                if (isPaused())
                {
                    pendingGameFragment = true;
                    return retFragment;

                }
                else
                {
                    pendingGameFragment = false;
                }
            }
            Logger.d("startGame ");
            gameFragment = new GameFragment();
            showGameFragment(gameFragment);
            hideModalFragment();
            retFragment = gameFragment;
        }
        return retFragment;
    }

    /**
     * The old game fragment's drawer registration is swapped for the new one. With the pending
     * feature on, the transaction uses plain commit, which throws if state has already been saved.
     * Otherwise state loss is allowed.
     */
    public void showGameFragment(GameFragment fragment)
    {

        GameFragment oldGameFragment = this.gameFragment;
        if (Config.isEvoEnabled())
        {
            if (oldGameFragment != null)
            {
                EvoDrawer.get(this).unregisterContextual(this, oldGameFragment);
            }
            EvoDrawer.get(this).registerContextual(this, fragment);
        }
        this.gameFragment = fragment;
        FragmentTransaction fragmentTransaction =
            getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
                .replace(R.id.gameContainer, gameFragment);
        if (Config.enabled(FeatureDef.FT_GUI_PENDING_FRAGMENT_DURING_PAUSED))
        {
            fragmentTransaction.commit();
        }
        else
        {
            fragmentTransaction.commitAllowingStateLoss();
        }


    }

    /**
     * The menu takes over gameContainer, so the game fragment is unregistered and nulled, and
     * isGameStarted turns false. The commit mode follows the same feature rule as
     * showGameFragment.
     */
    public void showMainMenu(MainMenuFragment fragment)
    {
        MainMenuFragment oldMenuFragment = this.menuFragment;
        if (Config.isEvoEnabled())
        {
            if (oldMenuFragment != null)
            {
                EvoDrawer.get(this).unregisterContextual(this, oldMenuFragment);
            }
            EvoDrawer.get(this).registerContextual(this, fragment);
        }
        this.menuFragment = fragment;
        if (gameFragment != null && Config.isEvoEnabled())
        {
            EvoDrawer.get(this).unregisterContextual(this, gameFragment);
        }
        gameFragment = null;
        FragmentTransaction fragmentTransaction =
            getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
                .replace(R.id.gameContainer, menuFragment);
        if (Config.enabled(FeatureDef.FT_GUI_PENDING_FRAGMENT_DURING_PAUSED))
        {
            fragmentTransaction.commit();
        }
        else
        {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * Fills gameContainer with a BasicFragment that inflates the layout passed in its "layout"
     * argument, here the empty board. It also cancels any deferred game start.
     */
    public void closeGameFragment()
    {

        BasicFragment emptyFragment = new BasicFragment();
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.fragment_empty_board);
        emptyFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
            .replace(R.id.gameContainer, emptyFragment).commitAllowingStateLoss();
        if (gameFragment != null && Config.isEvoEnabled())
        {
            EvoDrawer.get(this).unregisterContextual(this, gameFragment);
        }

        gameFragment = null;
        pendingGameFragment = false;
    }


    /**
     * Instantiates the event's fragment class through its no-arg constructor and attaches the
     * event's args if present. It returns null when the event has no class or creation fails,
     * which show reports as unhandled.
     */
    public static BaseFragment getModal(NavDef.Event event)
    {
        BaseFragment fragment = null;
        if (event.getFragmentClass() != null)
        {

            try
            {
                fragment = (BaseFragment) event.getFragmentClass().newInstance();
                if (event.getArgs() != null)
                {
                    fragment.setArguments(event.getArgs());
                }
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
        return fragment;
    }


    /**
     * A game event closes the board. Any other event closes whatever modal is showing, not just
     * the one that event opened.
     */
    public void clear(NavDef.Event event)
    {
        if (event == NavDef.Event.game)
        {
            closeGameFragment();
        }
        else
        {
            hideModalFragment();
        }
    }

    /**
     * Empties all three slots: board first, then dialog, then modal.
     */
    public void clearAll()
    {
        closeGameFragment();
        hideDialogFragment();
        hideModalFragment();
    }


    /**
     * A game event creates a board only when none is showing, so a repeat event keeps the current
     * game. A root event always builds a fresh menu. Any other event is handled only if getModal
     * can build its fragment.
     */
    public boolean show(NavDef.Event event)
    {
        boolean handled;

        Logger.d("nav " + event);
        if (event == NavDef.Event.game)
        {
            handled = true;
            if (!isGameStarted())
            {
                showGameFragment(new GameFragment());
                Logger.d("nav showing game");
            }

        }
        else if (event == NavDef.Event.root)
        {
            handled = true;
            showMainMenu(new MainMenuFragment());
            Logger.d("nav showing main menu");

        }
        else
        {
            BaseFragment fragment = getModal(event);
            if (fragment != null)
            {
                handled = true;
                showModalFragment(fragment);

                Logger.d("nav showing " + event.getFragmentClass().getName());
            }
            else
            {
                handled = false;

                Logger.d("nav will not show  " + event);
            }
        }
        return handled;
    }


    public void showAppStore()
    {
        GooglePlayStoreHelper.goToAppStore(this);

    }

    public void showFeedback()
    {
        showModalFragment(new FeedbackFragment());
    }

    public boolean isGameStarted()
    {
        return gameFragment != null;
    }

    public void onGameStarted(boolean is4k)
    {

    }

    public void onGameEnded()
    {
        // Drops the saved game from the retained state so a later getState or restore does not
        // resume it.
        if (gameState != null) gameState.clearGame();

    }

    /**
     * Called by the Otto bus for each posted GameResultEvent while this activity is registered on
     * it.
     */
    @Subscribe
    public void onGameFinished(GameResultEvent gameResultEvent)
    {
        setGameResult(gameResultEvent);
    }

    public void setGameResult(GameResultEvent gameResultEvent)
    {
        gameState.setGameResult(gameResultEvent);

    }

    public GameResultEvent getGameResult()
    {
        return gameState.getGameResult();
    }


    public CountryHelper getCountryHelper()
    {
        return getModuleManager().get(ModuleManager.Module.COUNTRY_HELPER, CountryHelper.class);
    }

    public PurchaseValidator getPurchaseValidator()
    {
        return getModuleManager()
            .get(ModuleManager.Module.PURCHASE_VALIDATOR, PurchaseValidator.class);
    }

    /**
     * Returns null when no module manager exists. onCreate checks for that before applying
     * configuration.
     */
    public ConfigHandler getControlHandler()
    {
        return getModuleManager() == null ? null :
               getModuleManager().get(ModuleManager.Module.CONTROL_HANDLER, ConfigHandler.class);
    }

    public SoundPoolManager getSoundManager()
    {
        return getModuleManager() == null ? null
               : getModuleManager()
                   .get(ModuleManager.Module.SOUND_MANAGER, SoundPoolManager.class);
    }

    public SalesHelper getSalesHelper()
    {
        return salesHelper;
    }

    public EndGameTimer getEndGameTimer()
    {
        return getModuleManager().get(ModuleManager.Module.TIMER_END_GAME, EndGameTimer.class);
    }

    public MagicHelper getMagicHelper()
    {
        return magicHelper;
    }

    @Override
    public void onSignInFailed()
    {

    }

    @Override
    public void onSignInSucceeded()
    {

    }

    public GameState getLastGameState()
    {
        return gameState;
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The shared module manager is released only on a real finish. A destroy caused by a
        // configuration change keeps it for the next instance.
        if (isFinishing())
        {
            getSolitaireApp().releaseModuleManager();
        }
    }

    public boolean hasModalOrDialog()
    {
        return modalFragment != null || dialogFragment != null;
    }


    protected ModuleManager getModuleManager()
    {
        return getSolitaireApp().getModuleManager();
    }

    public SolitaireApplication getSolitaireApp()
    {
        return (SolitaireApplication) getApplication();
    }


    public AvatarPackageHandler getAvatarPackageHandler()
    {
        return getModuleManager() == null ? null :
               getModuleManager().get(ModuleManager.Module.AVATAR_PACKAGE_HANDLER,
                                      AvatarPackageHandler.class);
    }

    // change orientation begin
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Logs the old and new orientation values to logcat and to Crashlytics before the
        // configuration is applied.
        String msg =
            "orientation " + getResources().getConfiguration().orientation + " new " + newConfig.orientation;
        Logger.d(msg);
        Crashlytics.log(msg);
        super.onConfigurationChanged(newConfig);
        // This runs only for changes the activity handles itself instead of being recreated.
        // Fragments are rebuilt for the new layout only when the override feature is on.
        if (Config.enabled(FeatureDef.FT_ORIENTATION_CHANGE_OVERRIDE))
        {
            forceReloadFragments();
        }
    }

    /**
     * Rebuilds the visible fragments for the new configuration. The modal goes through
     * resetModalFragment, and the dialog is replaced by a new instance of its class carrying its
     * arguments plus its saved state. Then either the game is rebuilt from a fresh snapshot or,
     * with no game, the menu is rebuilt.
     */
    public void forceReloadFragments()
    {

        resetModalFragment();
        if (dialogFragment != null)
        {
            try
            {
                BaseFragment fragmentCopy = (BaseFragment) dialogFragment.getClass().newInstance();
                Bundle bundle;
                if (dialogFragment.getArguments() == null)
                {
                    bundle = new Bundle();
                }
                else
                {
                    bundle = dialogFragment.getArguments();
                }
                // The old fragment writes its state into the same Bundle that becomes the copy's
                // arguments. When the old fragment already had arguments, that Bundle is its own
                // object.
                dialogFragment.onSaveInstanceState(bundle);
                fragmentCopy.setArguments(bundle);
                showDialogFragment(fragmentCopy);
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
        if (gameFragment != null)
        {
            // reload the gamefragment
            gameState = getState();
            // The snapshot taken just before must come while the old gameFragment is still
            // current, because getState reads from it.
            GameFragment fragmentCopy = new GameFragment();
            fragmentCopy.setInitOrientation(true);
            showGameFragment(fragmentCopy);
        }
        else if (menuFragment != null)
        {
            menuFragment = new MainMenuFragment();
            menuFragment.setInitOrientation(true);
            showMainMenu(menuFragment);
        }
    }

    /**
     * A rotatable modal is recreated only if its recorded orientation differs from the current
     * one, using its arguments plus saved state. A modal that cannot rotate is only flagged with
     * setPendingRotation.
     */
    private void resetModalFragment()
    {
        if (modalFragment != null)
        {
            try
            {
                if (modalFragment.canRotate())
                {
                    if (modalFragment.getOrientation() !=
                        getResources().getConfiguration().orientation)
                    {
                        BaseFragment fragmentCopy = (BaseFragment) modalFragment.getClass()
                            .newInstance();
                        Bundle bundle;
                        if (modalFragment.getArguments() == null)
                        {
                            bundle = new Bundle();
                        }
                        else
                        {
                            bundle = modalFragment.getArguments();
                        }
                        modalFragment.onSaveInstanceState(bundle);
                        fragmentCopy.setArguments(bundle);
                        showModalFragment(fragmentCopy);
                    }
                }
                else
                {
                    modalFragment.setPendingRotation(true);
                }
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    }


    // change orientation end
}
