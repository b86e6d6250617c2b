/*
 * Drives one solitaire round on screen: it builds the player's board views from a Game, turns
 * touches into drag or tap moves, and reacts to game events posted on the global event bus.
 * Lifecycle order matters. onCreate builds the card touch listener, onViewCreated finds views and
 * wires buttons and FTUE bubbles, and onActivityCreated registers on the bus, then either restores
 * a saved GameState or builds a fresh game whose start is posted after layout. The round ends
 * through finishGame, which records stats, posts or stores a GameResultEvent and navigates away,
 * optionally after a pre-end popup. The end-game countdown timer belongs to the navigation
 * manager, so it outlives this fragment and is paused and resumed along with the game.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.PausableTimer;
import com.solvavex.android.util.TimeUtil;
import com.solvavex.android.util.Utils;
import com.solvavex.async.AsyncCallback;
import com.solvavex.build.Assert;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.churning_offers.FragmentChurningOffer;
import com.solvavex.solitaire.churning_offers.PurchaseData;
import com.solvavex.solitaire.churning_offers.PurchaseHistory;
import com.solvavex.solitaire.events.BuySuccessfulEvent;
import com.solvavex.solitaire.events.MagicAmountChangedEvent;
import com.solvavex.solitaire.events.MegaSaleEvent;
import com.solvavex.solitaire.events.SoundChangedEvent;
import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.game.ActionScore;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.GameState;
import com.solvavex.solitaire.game.Hint;
import com.solvavex.solitaire.game.MultipleOpponentRules;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.ai.AiPlayTimingResult;
import com.solvavex.solitaire.game.ai.AiPlayer;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.ActionHistoryChangedEvent;
import com.solvavex.solitaire.game.events.CardMovedEvent;
import com.solvavex.solitaire.game.events.ConfirmDialogEvent;
import com.solvavex.solitaire.game.events.DeckEmptyEvent;
import com.solvavex.solitaire.game.events.DeckResetEvent;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.LockBoardEvent;
import com.solvavex.solitaire.game.events.ObviousMovesEvent;
import com.solvavex.solitaire.game.events.PlayerStateChangedEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.solvavex.solitaire.game.ftue.FirstTimeUxHandler;
import com.solvavex.solitaire.game.ftue.FtueEntity;
import com.solvavex.solitaire.game.ftue.FtueOnClickListener;
import com.solvavex.solitaire.game.ftue.FtueStepHelper;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.game.helpers.HintHelper;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.helpers.MobileSyncHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.EndGameTimer;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.sales.SalesHelper;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.solvavex.solitaire.sounds.SoundPoolManager;
import com.solvavex.solitaire.sync.MobileSyncHistory;
import com.solvavex.solitaire.targeting.EchoTourney;
import com.solvavex.solitaire.tourney.BaseTourney;
import com.solvavex.solitaire.tourney.KnockoutRules;
import com.solvavex.solitaire.tourney.stats.GamesDbHelper;
import com.solvavex.solitaire.ui.anim.AnimationHelper;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.anim.GameAnimator;
import com.solvavex.solitaire.ui.anim.KnockoutAnimator;
import com.solvavex.solitaire.ui.anim.MainMenuAnimationHelper;
import com.solvavex.solitaire.ui.gameboard.theme.ThemeManager;
import com.solvavex.solitaire.ui.modals.AnalyticsFragment;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;
import com.solvavex.solitaire.ui.modals.MainMenuFragment;
import com.solvavex.solitaire.ui.modals.SalesFragment;
import com.solvavex.solitaire.ui.views.BackgroundCardView;
import com.solvavex.solitaire.ui.views.BaseIconView;
import com.solvavex.solitaire.ui.views.BaseImageButton;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.solvavex.solitaire.ui.views.CustomWebView;
import com.solvavex.solitaire.ui.views.InterceptRelativeLayout;
import com.solvavex.solitaire.ui.views.PlayingCardView;
import com.solvavex.solitaire.worldtour.ui.fragment.WorldTourTourneyWinFragment;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.core.utils.Notifier;
import net.zenvevik.android.views.SplitLayout;
import net.zenvevik.evo.drawer.annotations.Debug;

// Master class to initialize and render the game.
public class GameFragment extends AnalyticsFragment implements CardViewManager, FirstTimeUxHandler {

  /**
   * Duration of the fades that openMenu and closeMenu apply to the ad container and to the buttons
   * the open menu covers.
   */
  public static final int ANIMATION_FADE_IN_DURATION_MS = 340;
  public static final int ANIMATION_FADE_OUT_DURATION_MS = 340;
  LayoutInflater inflater;
  ViewGroup container;

  MainMenuAnimationHelper menuAnimationHelper;

  private int roundNumber;

  private View viewRoot;

  /**
   * Whether the bottom menu is open. It starts true, so a toggle before initMenuState has run
   * closes the menu. toggleMenu, the auto-close timer and the magnet click all branch on it.
   */
  private boolean menuVisible = true;

  /**
   * Closes the open menu when its countdown ends. Each startAutoCloseTimer call replaces it, and
   * cancelAutoCloseTimer cancels it and sets it to null.
   */
  private CountDownTimer menuAutoCloseTimer;

  /**
   * The auto-close timer waits ten seconds after the menu opens, or after initMenuState chooses
   * state 1, before calling closeMenu.
   */
  public static final long DELAY_AUTO_CLOSE_MENU_MS = 10000;

  /**
   * Static arrays shared by every instance of the fragment. Each onViewCreated overwrites them
   * with the current layout's views, so they always refer to the latest view tree. Slot i holds
   * the views for bottomMenuIconsResIds[i] and bottomMenuTextResIds[i].
   */
  public static final BaseIconView[] bottomMenuIconsViews = new BaseIconView[5];
  public static final TextView[] bottomMenuTextViews = new TextView[5];

  /**
   * Parallel id arrays in the order settings, store, magnet, help, quit. Position i in the icon
   * array and in the text array belongs to the same menu entry. The loops in onViewCreated and
   * setupMenuBar rely on both arrays having five entries.
   */
  public static final int[] bottomMenuIconsResIds = new int[] { R.id.iconMainMenuBottomSettings,
      R.id.iconMainMenuBottomStore, R.id.iconMainMenuBottomMagnet, R.id.iconMainMenuBottomHelp,
      R.id.iconMainMenuBottomQuit };

  public static final int[] bottomMenuTextResIds = new int[] { R.id.textViewBottomMenuSettings,
      R.id.textViewBottomMenuStore, R.id.textViewBottomMenuMagnet, R.id.textViewBottomMenuHelp,
      R.id.textViewBottomMenuQuit };

  /**
   * When true, onAiFinishedObviousMoves logs each obvious-moves event that comes from an AI
   * player.
   */
  private static final boolean AI_DEBUG = true;

  /**
   * Minimum number of seconds a game must have run before a stuck AI's countdown starts.
   * onGameStateChangedEvent converts it to milliseconds and delays the countdown by whatever part
   * of it is still left.
   */
  public static final IntegerDimension AI_FORFEIT_CONSTRAINT_MIN_SECONDS_ = new IntegerDimension(
      DimensionId.ai_forfeit_min_seconds, DimensionDef.IntegerKey.seconds);
  /**
   * Upper bound of the random extra delay added to that wait. It is read from the same dimension
   * id as the minimum, using the randomSeconds key.
   */
  public static final IntegerDimension AI_FORFEIT_CONSTRAINT_RANDOM_SECONDS_ = new IntegerDimension(
      DimensionId.ai_forfeit_min_seconds, DimensionDef.IntegerKey.randomSeconds);

  public boolean hasOpenedSale() {
    return hasOpenedSale;
  }

  public void setHasOpenedSale(boolean hasOpenedSale) {
    this.hasOpenedSale = hasOpenedSale;
  }

  private boolean aiSequence = false;

  /**
   * True while an undo animation or a dropped card's move animation is running. Undo clicks are
   * ignored until the animation's completion callback sets it back to false.
   */
  private boolean undoLocked = false;

  LinearLayout mGameContainer;
  private InterceptRelativeLayout adContainer;
  private RelativeLayout adContainerParent;

  private GameAnimator animationHelper;
  private FrameLayout animationOverlay;

  private SolitaireBoard playerBoard;
  private Game game;
  private User player;

  private HintHelper hintHelper;

  private Button btnNewGame;
  private ToggleButton btnAutoplay;
  private View btnSaleContainer;
  private View btnMegaSale;
  private View btnFbConnect;
  private View iconSettings;
  private TextView btnFreeMagic;

  /**
   * Resource ids of the knockout slots. The array stays empty until mapPlayerViews runs in a
   * multi-opponent round, which replaces it with MultipleOpponentRules.OPPONENT_RES_IDS.
   */
  private int[] knockout_ids = new int[0];
  /**
   * playerViews holds every adapter whose score must refresh. knockoutViews holds the adapters
   * ranked in the round and is used for stuck labels, last-place checks and position tracking. In
   * a single-opponent round the player's main adapter is in both lists.
   */
  private List<PlayerViewAdapter> playerViews;
  private List<PlayerViewAdapter> knockoutViews;
  private View btnUndo;
  private View btnHint;
  private View btnOpenMenu, btnSound;
  private View btnMagnet;
  private View btnMagic, btnAddMagic, containerMagicButton;
  private Button btnMagicContent;

  /**
   * Created in onViewCreated on the main thread. Runnables posted to it (menu delays, the magic
   * button refresh, the hint glow refresh) therefore run on the UI thread.
   */
  private Handler handler;

  PlayerViewAdapter playerViewAdapter;
  private View menuContainer;

  /**
   * The drag in progress, or null when there is none. It is set on touch-down and blocks new
   * drags, undo and deck taps while set. A successful drop clears it right after starting the move
   * animation; a rejected drop clears it only when the return animation ends.
   */
  private PlayerAction activeAction;

  /**
   * One listener is shared by every card view built in buildViewForCard. It is created in
   * onCreate, so it exists before any card is rendered.
   */
  private View.OnTouchListener cardTouchListener;

  private FtueStepHelper ftueStepHelper;

  private CustomWebView mButtonWebView;

  LinearLayout mLeftPane, mRightPane, mDeckRowContainer;

  private CardImageManager cardImageManager;

  private SoundPoolManager mSoundPoolManager;

  /**
   * Foundation placeholder for each foundation index: 0 shows the ace of hearts, 1 spades, 2
   * diamonds and 3 clubs. renderBoard and renderSingleOpponent index this array with
   * getFoundationIndex.
   */
  private PileBackground[] foundationBackgroundRes = new PileBackground[] { PileBackground.ACE_HEARTS,
      PileBackground.ACE_SPADES, PileBackground.ACE_DIAMONDS, PileBackground.ACE_CLUBS };

  /**
   * The shuffle setupGame deals. If it is still null when setupGame runs, setupGame falls back to
   * the stored shuffle for the current round.
   */
  public void setShuffle(Shuffle shuffle) {
    Logger.d("shuffle " + shuffle);
    this.shuffle = shuffle;
  }

  private Shuffle shuffle;

  public void setAiSequence(boolean b) {
    this.aiSequence = b;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Keeps the inflater and the parent container. The layout is inflated with attachToRoot false
    // because the fragment framework attaches the returned view itself.
    this.inflater = inflater;
    this.container = container;

    int layout = R.layout.fragment_game_board;
    viewRoot = inflater.inflate(layout, container, false);

    return viewRoot;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Created before setMagnetIcon, which reads the saved magnet state from it. btnMagnet is
    // already set at this point because onViewCreated, which calls setupMenuBar, runs before this
    // callback.
    menuAnimationHelper = new MainMenuAnimationHelper(getNavManager());

    setMagnetIcon(menuAnimationHelper.isMagnetActive());

    // Registered before the game is built, so events posted while the board is set up reach the
    // @Subscribe handlers. onDetach unregisters it.
    GlobalEventBus.get().register(this);

    BaseTourney tourney = getNavManager().getCurrentTourney();

    // Shuffle, AI flag and round number come from the current tourney. They must be set before
    // setupGame, which reads the shuffle and uses the round for the stored-shuffle fallback, the
    // analytics params and the started-round marker.
    setShuffle(tourney.getCurrentShuffle());
    setAiSequence(tourney.isAiSequence());
    setRoundNumber(tourney.getRound());

    GameState state = getNavManager().getLastGameState();
    this.mSoundPoolManager = getNavManager().getSoundManager();
    playerViews = new ArrayList<PlayerViewAdapter>();
    knockoutViews = new ArrayList<PlayerViewAdapter>();
    setupSoundButton();
    // A saved game with progress is restored. Otherwise a new game is built, and the navigation
    // manager is told whether its shuffle is a 4K one.
    if (state != null && state.hasSavedGame()) {
      setupPreviousGame(state);
    } else {
      setupGame();
      getNavManager().onGameStarted(shuffle.is4K());
    }

    // Built after renderPlayers has filled knockoutViews, because the rules receive that list.
    multiOpponentRules = MultipleOpponentRules.get(game, knockoutViews);

    // Shows the countdown again if the navigation manager's end timer kept running while this view
    // did not exist.
    restoreCountDown();

    if (Config.enabled(FeatureDef.FT_ECHO_TOURNEY_WINS)) {
      EchoTourney echoTourney = new EchoTourney(getNavManager());
      echoTourney.echo(getNavManager().getTourneyHelper().getTotalTourneyWins());
    }

    // During play, rotation follows the feature flag. onDetach allows rotation again.
    setCanRotate(Config.enabled(FeatureDef.FT_ORIENTATION_IN_GAME));
    // The banner placement follows the round through getAdUnit.
    if (getNavManager() != null && adContainer != null) {
      AdsPlacementDef.AdUnitPlacement unit = getAdUnit();
      String placement = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_BANNER, unit);
      getNavManager().setupAdContainer(adContainer, placement, this);
    }
  }

  boolean hasOpenedSale = false;

  /**
   * Returns true when no game exists yet as well as when the game has ended. Lifecycle and sound
   * code therefore treat a game that has not been built as over.
   */
  public boolean isGameOver() {
    return game == null || game.isOver();
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.d("onResume ");
    // A running game resumes only when no modal or dialog covers it and the background-running
    // feature is off. After that check, the menu state is forced to closed and the auto-close
    // timer is cancelled.
    if (!isGameOver()) {
      if (getNavManager() != null) {
        // not running when dialog or modal is shown
        if (!getNavManager().hasModalOrDialog() && !Config.enabled(FeatureDef.FT_GAME_RUNNING_IN_BACKGROUND)) {
          resumeGame();
        }
        if (getNavManager() != null) {
          getNavManager().refreshXPromoParams();
        }

        GameConfigHelper.setMenuState(getNavManager(), 2);
        cancelAutoCloseTimer();
      }
    }
  }

  @Override
  protected EventDefinitions.Category getCategory() {
    return EventDefinitions.Category.game;
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.d("onPause ");

    // With the background-running feature on, nothing is paused here. Otherwise the game, the end
    // timer and the sounds pause through pauseGame.
    if (!isGameOver() && !Config.enabled(FeatureDef.FT_GAME_RUNNING_IN_BACKGROUND)) {
      pauseGame();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    Logger.d("onStop()");
  }

  @Override
  public void onStart() {
    super.onStart();
    Logger.d("onStart");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Teardown order: pause the game and cancel the sale timer, reset the menu state, release any
    // touch lock so the next screen stays usable, and then leave the bus. Unregistering the game
    // can throw if it never registered; that exception is swallowed.
    pauseGame();
    if (saleCountDownTimer != null) {
      saleCountDownTimer.cancel();
      saleCountDownTimer = null;
    }
    GameConfigHelper.setMenuState(getNavManager(), 2);
    cancelAutoCloseTimer();

    getNavManager().clearTouchInterceptListeners();
    setDisableTouchEvents(false);
    try {
      GlobalEventBus.get().unregister(this);
    } catch (Exception e) {
      AnalyticsHelper.logCrashlyticsException(e);
    }
    try {
      GlobalEventBus.get().unregister(game);
    } catch (Exception e) {
      //not registered
    }
    setCanRotate(true);
  }

  /**
   * @return true if the back press was consumed
   */
  @Override
  public boolean onBackPressed() {
    // While the pre-end popup animates, the back press is consumed and nothing happens. Once the
    // game is over or the fragment is detached, the press is passed on. If an FTUE bubble is
    // shown, the press closes it; otherwise it opens the forfeit dialog.
    if (preEndAnimationRunning) {
    } else if (isGameOver() || getActivity() == null) {
      return false;
    } else if (animationHelper != null && animationHelper.hasBubbleMessage()) {
      animationHelper.hideBubbleMessage();
    } else {
      GameConfigHelper.setMenuState(getNavManager(), 2);
      forfeitGame();
    }
    return true;
  }

  @Override
  protected boolean trackScreenView() {
    return true;
  }

  /**
   * Rounds 1 to 3 get numbered names, so round 2 reports "Game 2". Round 0, negative rounds and
   * rounds above 3 report plain "Game".
   */
  @Override
  public String getScreenName() {
    // Game 1, Game 2, Game 3
    if (getRoundNumber() > 0 && getRoundNumber() <= 3) {
      return String.format(Locale.US, "Game %d", getRoundNumber());
    } else {
      return "Game";
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The touch listener is built here, before any view exists, because buildViewForCard attaches
    // it to each card view while the board is rendered.
    initTouchListener();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Runs first because the buttons it assigns (btnMegaSale, btnFbConnect and btnFreeMagic) are
    // used later by reloadSaleState and renderPlayers.
    setupFbConnectAndMegaSaleBtns();

    // Fills the static menu arrays with this layout's views, in the same order as the id arrays.
    for (int i = 0; i < bottomMenuIconsViews.length; i++) {
      bottomMenuIconsViews[i] = (BaseIconView) view.findViewById(bottomMenuIconsResIds[i]);
    }
    for (int i = 0; i < bottomMenuTextViews.length; i++) {
      bottomMenuTextViews[i] = (TextView) view.findViewById(bottomMenuTextResIds[i]);
    }

    handler = new Handler();
    // Any previous image manager is recycled before being replaced. Large tablets with the tablet
    // card pack feature get the large variant; all other devices get the standard one.
    if (cardImageManager != null) {
      cardImageManager.recycle();
    }
    if (Config.isUiTabletLarge(getActivity()) && Config.enabled(FeatureDef.FT_CARDS_PACK_TABLET)) {
      cardImageManager = new CardImageManagerLarge(getActivity());
    } else {
      cardImageManager = new CardImageManager(getActivity());
    }

    animationOverlay = (FrameLayout) findViewById(R.id.animationOverlay);
    // KnockoutAnimator is used when ReleaseConfig.isSLive() is true, and the plain GameAnimator
    // otherwise. Both draw into the animation overlay.
    if (ReleaseConfig.isSLive()) {
      animationHelper = new KnockoutAnimator(animationOverlay, this);
    } else {
      animationHelper = new GameAnimator(animationOverlay, this);
    }

    // The countdown stays hidden until startCountdown or restoreCountDown shows it.
    findViewById(R.id.countdownContainer).setVisibility(View.GONE);

    btnNewGame = (Button) findViewById(R.id.btnNewGame);
    btnUndo = findViewById(R.id.btnUndo);
    btnMagicContent = (Button) findViewById(R.id.btnMagicContent);
    btnMagic = findViewById(R.id.btnMagic);
    btnAddMagic = findViewById(R.id.btnAddMagic);
    btnSound = findViewById(R.id.soundButton);
    btnHint = findViewById(R.id.btnHint);
    btnOpenMenu = findViewById(R.id.btnOpenMenu);
    iconSettings = findViewById(R.id.iconMainMenuSettingsBig);
    containerMagicButton = findViewById(R.id.magicButtonContainer);
    adContainer = (InterceptRelativeLayout) findViewById(R.id.adContainer);

    if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON)) {
      adContainerParent = (RelativeLayout) findViewById(R.id.adContainerParent);
    }
    preEndContainer = findViewById(R.id.containerPreEnd);

    mGameContainer = findViewById(R.id.gameContainer, LinearLayout.class);

    btnNewGame.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // stopGame either chooses a confirmation dialog or, in the early FTUE, acts directly.
        // Analytics failures are logged and do not escape the click handler.
        stopGame();

        try {
          GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.new_game, btnNewGame);
        } catch (Exception e) {
          AnalyticsHelper.logCrashlyticsException(e);
        }
      }
    }));

    btnUndo.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Undo runs only when history is available, no undo animation is already running and no
        // drag is in progress. Touches stay disabled until the animation's callback re-enables
        // them and plays the card sound.
        if (playerBoard != null && playerBoard.canUndo() && !undoLocked && activeAction == null) {

          setDisableTouchEvents(true);
          undoLocked = true;
          playerBoard.performUndoAnimated(new Runnable() {
            @Override
            public void run() {
              setDisableTouchEvents(false);
              undoLocked = false;
              playSound("cards_shuffle_mono");
            }
          });

          if (getNavManager().getAppUser() != null && getNavManager().getAppUser().isFacebookConnected()) {
            StoryHandler.doPublishStory(getActivity(), "undo");
          }
        }
        try {
          GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.undo, btnUndo);
        } catch (Exception e) {
          AnalyticsHelper.logCrashlyticsException(e);
        }
      }
    }));

    btnHint.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (hintHelper != null) {
          // HintHelper is told whether the magnet button is currently visible; findHintRunnable
          // passes the same flag when it computes the glow.
          Hint hint = hintHelper.getHint(btnMagnet.getVisibility() == View.VISIBLE);
          showHint(hint);
          if (getNavManager().getAppUser() != null && getNavManager().getAppUser().isFacebookConnected()) {
            StoryHandler.doPublishStory(getActivity(), "hint");
          }
        }

        try {
          GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.hint, btnHint);
        } catch (Exception e) {
          AnalyticsHelper.logCrashlyticsException(e);
        }
      }
    }));

    btnAddMagic.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (animationHelper != null) {
          animationHelper.clearAnimation(containerMagicButton);
        }
        // The store is told two things: whether an end timer is running while no opponent is
        // stuck, and whether any opponent is stuck.
        getNavManager().showMagicStore(false, isEndTimerRunning() && !game.isAnyOpponentStuck(),
            game.isAnyOpponentStuck());
        AnalyticsHelper.logEvent("EV_PRESS_PLUS_MAGIC",
            AnalyticsHelper.getMagicOwnedParams(getNavManager().getMagicHelper().getAvailableMagic()));
        try {
          GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.plus, btnAddMagic,
              getNavManager().getMagicHelper().getAvailableMagic());
        } catch (Exception e) {
          AnalyticsHelper.logCrashlyticsException(e);
        }
      }

    }));

    animationOverlay.setVisibility(View.VISIBLE);
    // Any touch on the overlay clears the temporary indicators. Returning false lets the touch
    // continue to the views below.
    animationOverlay.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View v, final MotionEvent event) {
        animationHelper.clearIndicators(GameAnimator.IndicatorTemp.class);
        return false;
      }

    });

    btnOpenMenu.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // The toggle is posted so it runs after the current click dispatch has finished.
        btnOpenMenu.post(new Runnable() {
          @Override
          public void run() {
            toggleMenu();

          }
        });
      }
    }));
    btnSound.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // The sound menu is placed at the button's vertical position, measured relative to the
        // overlay.
        int topMargin = AnimationUtils.getViewLocation(btnSound, animationOverlay)[1];
        getNavManager().showSoundMenu(topMargin);
      }
    }));

    txtCountdown = findViewById(R.id.txtCountdown, TextView.class);
    setupMagicButton();

    setupMenuBar();

    setupFtueItems();

    // Mega sale visibility and its countdown depend on btnMegaSale, which
    // setupFbConnectAndMegaSaleBtns assigned above.
    reloadSaleState();

    // Pre-end popup setup waits for layout because it moves the popup above the screen by its
    // measured height.
    AnimationHelper.postOnLayout(getView(), new Runnable() {
      @Override
      public void run() {
        setupPreEndView();
      }
    });

    if (Config.enabled(FeatureDef.FT_THEME_MANAGER)) {
      final FrameLayout container = (FrameLayout) findViewById(R.id.container);
      final FrameLayout themeContainer = (FrameLayout) findViewById(R.id.themeContainer);

      // Themes are applied once, after the first layout pass has given the container its size. The
      // listener removes itself first so later layout passes do not reapply them. Older platforms
      // need the deprecated removal method.
      container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          } else {
            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
          ThemeManager themeManager = new ThemeManager(container, themeContainer);
          themeManager.applyThemes();
        }
      });
    }
  }

  public AdsPlacementDef.AdUnitPlacement getAdUnit() {
    // The round picks the placement by position: round 1 uses values()[0] and round 3 uses
    // values()[2]. Any round below 1, or above the number of placements, has no entry in the
    // array.
    return AdsPlacementDef.AdUnitPlacement.values()[getRoundNumber() - 1];
  }

  private void setupMagicButton() {
    // Skips the work when the fragment is detached, because getString and the navigation manager
    // need an attached activity. onMagicAmountChanged calls this again, so the label and the click
    // behaviour follow the current amount.
    if (isAdded() && getActivity() != null) {
      int magicAmount = getNavManager().getMagicHelper().getAvailableMagic();
      if (Config.isUiTablet(getActivity())) {
        // Tablets show one line, such as "3 " followed by the use-magic string. Phones show the
        // number in bold above a small "Magic" line.
        btnMagicContent.setText(String.format(Locale.US, "%d %s", magicAmount, getString(R.string.button_use_magic)));
      } else {
        btnMagicContent.setText(Html.fromHtml("<b>" + magicAmount + "</b><br/><small>Magic</small>"));
      }

      // change the magic plus button color
      boolean showPlusButton = getNavManager().getMagicHelper().hasUsedMagicInGame();

      // The plus button is enabled only after magic has been used in this game. Its look switches
      // between the empty and the filled plus: ImageView buttons change their image, icon views
      // change their fill colour.
      btnAddMagic.setEnabled(showPlusButton);
      if (!btnAddMagic.isEnabled()) {
        if (btnAddMagic instanceof ImageView) {
          ((ImageView) btnAddMagic).setImageResource(R.drawable.icon_plus_padding_empty);
        } else {
          ((BaseIconView) btnAddMagic).setFillColorResId(R.color.board_power_up_magic_plus_color);
        }
      } else {
        if (btnAddMagic instanceof ImageView) {
          ((ImageView) btnAddMagic).setImageResource(R.drawable.icon_plus_padding);
        } else {
          ((BaseIconView) btnAddMagic).setFillColorResId(R.color.board_power_up_fill_color_off);
        }
      }
      // The click behaviour is chosen from the amount at setup time. With magic left, a click
      // spends one; with none, it opens the store. magicAmount is captured here and reported as
      // the click's analytics value.
      if (magicAmount > 0) {
        btnMagic.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            if (animationHelper != null) {
              animationHelper.clearAnimation(containerMagicButton);
            }

            // Rechecked at click time because the amount may have dropped since the listener was
            // installed.
            if (playerBoard != null && playerBoard.canUseMagic()
                && getNavManager()
                            .getMagicHelper().getAvailableMagic() > 0) {

              setDisableTouchEvents(true);

              // The round count and the used-in-game flag are updated before the animation. The
              // magic is actually deducted, and touches re-enabled, only in the completion
              // callback.
              getNavManager().getMagicHelper().incrementCurrentRoundMagic(1);
              getNavManager().getMagicHelper().setMagicUsedInGame(true);
              playerBoard.performMagicAnimated(new Runnable() {
                @Override
                public void run() {
                  getNavManager().getMagicHelper().useMagic();
                  GoogleAnalyticsHandler.trackMagicOut(EventDefinitions.Category.magic, getRoundNumber(), 1);
                  if (isWorldTour()) {
                    GoogleAnalyticsHandler.trackMagicOut(EventDefinitions.Category.magic_wt, getRoundNumber(), 1);
                  }

                  setDisableTouchEvents(false);
                  playSound("cards_shuffle_mono");
                }
              });

              if (getNavManager().getAppUser() != null && getNavManager().getAppUser().isFacebookConnected()) {
                StoryHandler.doPublishStory(getActivity(), "magic");
              }

            }
            try {
              GoogleAnalyticsHandler.trackBaseClick(getCategory(),  EventDefinitions.ActionButton.magic, btnMagic,
                  magicAmount);
            } catch (Exception e) {
              AnalyticsHelper.logCrashlyticsException(e);
            }
          }
        }));
      } else {
        btnMagic.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // With no magic left the store opens with its first argument set to true; the plus
            // button passes false.
            getNavManager().showMagicStore(true, isEndTimerRunning() && !game.isAnyOpponentStuck(),
                game.isAnyOpponentStuck());
            try {
              GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.magic, btnMagic,
                  0);
            } catch (Exception e) {
              AnalyticsHelper.logCrashlyticsException(e);
            }
          }
        }));
      }
    }
  }

  private void setupSoundButton() {
    // disabled if either game sounds are disabled, or there is no sound manager
    boolean disabled = mSoundPoolManager == null || !Config.enabled(FeatureDef.FT_SOUNDS);

    // At minimum volume the muted icon is shown but the button stays enabled. Only a missing sound
    // manager or the sounds feature being off disables it. The null check runs first, so
    // isMinVolume is never called on a null manager.
    if (disabled || mSoundPoolManager.isMinVolume()) {
      btnSound.setEnabled(!disabled);
      if (btnSound instanceof BaseImageButton) {
        ((BaseImageButton) btnSound).setImageResource(R.drawable.icon_sound_off_board);
      } else {
        ((BaseIconView) btnSound).setImageResources(R.drawable.selector_icon_volume_off,
            R.drawable.base_icon_volume_off_pressed);
        ((BaseIconView) btnSound).setIconBackgroundColorResId(R.color.board_power_up_base_color_disabled);
        ((BaseIconView) btnSound).setMultiplyColorResId(R.color.board_power_up_base_color_disabled);
        ((BaseIconView) btnSound).setFillColorResId(R.color.board_power_up_fill_color_off);
      }
    } else {
      if (btnSound instanceof BaseImageButton) {
        ((BaseImageButton) btnSound).setImageResource(R.drawable.icon_sound_on_board);
      } else {
        ((BaseIconView) btnSound).setImageResources(R.drawable.selector_icon_volume_on,
            R.drawable.base_icon_volume_on_pressed);
        ((BaseIconView) btnSound).setIconBackgroundColorResId(R.color.board_power_up_base_color_enabled);
        ((BaseIconView) btnSound).setMultiplyColorResId(R.color.board_power_up_base_color_enabled);
        ((BaseIconView) btnSound).setFillColorResId(R.color.board_power_up_fill_color_on);
      }
    }
  }

  private void setupUndoButton(boolean active) {
    // The enabled state is always set. Colours change only when the button is a BaseIconView.
    btnUndo.setEnabled(active);
    if (!(btnUndo instanceof BaseIconView)) {
    } else if (active) {
      ((BaseIconView) btnUndo).setFillColorResId(R.color.board_power_up_fill_color_on);
      ((BaseIconView) btnUndo).setIconBackgroundColorResId(R.color.board_power_up_base_color_enabled);
      ((BaseIconView) btnUndo).setMultiplyColorResId(R.color.board_power_up_base_color_enabled);

    } else {
      ((BaseIconView) btnUndo).setFillColorResId(R.color.board_power_up_fill_color_off);
      ((BaseIconView) btnUndo).setIconBackgroundColorResId(R.color.board_power_up_base_color_disabled);
      ((BaseIconView) btnUndo).setMultiplyColorResId(R.color.board_power_up_base_color_disabled);
    }
  }

  /**
   * Refreshes the sound button whenever a sound change is posted. Any error is only logged.
   */
  @Subscribe
  public void onSoundChanged(SoundChangedEvent event) {
    try {
      setupSoundButton();
    } catch (Exception e) {
      Logger.e(e);
    }
  }



  private void setMagnetIcon(boolean active) {
    // Looks the icon up inside btnMagnet, so setupMenuBar must have assigned btnMagnet before this
    // runs.
    BaseIconView iconMagnet = (BaseIconView) btnMagnet.findViewById(R.id.iconMainMenuBottomMagnet);
    iconMagnet.setDotColorId(active ? R.color.magnet_on : R.color.magnet_off);
    iconMagnet
        .setIconResource(active ? getResources().getDrawable(R.drawable.btn_menu_bar_magnet_on) : getResources()
            .getDrawable(R.drawable.btn_menu_bar_magnet_off));
  }

  /**
   * FTUE step read in setupFtueItems. stopGame also compares it with the magic unlock step.
   */
  private int ftueStep;

  private void setupFtueItems() {
    ftueStepHelper = getNavManager().getFtueStepHelper();
    ftueStep = ftueStepHelper.getStep();
    // Steps 1 and 6 are advanced on entry. Step 1 asks the helper for next(2), step 6 for next(7),
    // and ftueStep takes whatever step the helper returns.
    if (ftueStep == 1 || ftueStep == 6) {
      ftueStep = getNavManager().getFtueStepHelper().next(ftueStep + 1);
    }
    Logger.d("ftueStep "+ftueStep);
    // we call runnables and position animation after the board is initialized
    // FTUE steps: 2 unlocks hint, 3 magic, 4 undo, 5 magnet

    if (Config.enabled(FeatureDef.FT_FTUE_UNLOCK_HINT)) {
      // Each unlock block follows the same pattern. At the matching step, with its explain flag
      // still set, the block clears the flag, consumes the button's click and cancels the
      // automatic start. After layout it shows a bubble at the button, and dismissing the bubble
      // runs startGameRunnable. At any earlier step the button is hidden instead.
      if (ftueStep == FtueStepHelper.UNLOCK_STEP_HINT && ftueStepHelper.shouldExplainHint()) {
        ftueStepHelper.clearExplainFlag(FtueStepHelper.PREF_KEY_EXPLAIN_BUBBLE_HINT);
        getNavManager().getmFtueBubbleHelper().consumeClick(btnHint.getId());
        // setupFtueItems runs in onViewCreated, before setupGame posts this runnable from
        // onActivityCreated. Clearing it here means the game does not start until the bubble
        // finishes.
        this.setupGameFinishedRunnable = null;
        AnimationHelper.postOnLayout(btnHint, new Runnable() {
          @Override
          public void run() {
            animationHelper.showBubbleMessage(btnHint, getNavManager().getmFtueBubbleHelper(), btnHint.getId(),
                startGameRunnable);

            animationHelper.highlightEffect(btnHint);
          }
        });

      } else {
        // At steps past the unlock the button stays visible; only earlier steps hide it.
        if (ftueStep < FtueStepHelper.UNLOCK_STEP_HINT) {
          btnHint.setVisibility(View.GONE);
        }
      }
    }
    if (Config.enabled(FeatureDef.FT_FTUE_UNLOCK_MAGIC)) {
      if (ftueStep == FtueStepHelper.UNLOCK_STEP_MAGIC && ftueStepHelper.shouldExplainMagic()) {
        ftueStepHelper.clearExplainFlag(FtueStepHelper.PREF_KEY_EXPLAIN_BUBBLE_MAGIC);
        getNavManager().getmFtueBubbleHelper().consumeClick(btnMagic.getId());
        this.setupGameFinishedRunnable = null;

        AnimationHelper.postOnLayout(btnMagic, new Runnable() {
          @Override
          public void run() {
            animationHelper.showBubbleMessage(btnMagic, getNavManager().getmFtueBubbleHelper(), btnMagic.getId(),
                startGameRunnable);

            animationHelper.highlightEffect(containerMagicButton);
          }
        });
      } else {
        if (ftueStep < FtueStepHelper.UNLOCK_STEP_MAGIC) {
          containerMagicButton.setVisibility(View.GONE);
        }
      }
    }
    if (Config.enabled(FeatureDef.FT_FTUE_UNLOCK_UNDO)) {
      if (ftueStep == FtueStepHelper.UNLOCK_STEP_UNDO && ftueStepHelper.shouldExplainUndo()) {
        ftueStepHelper.clearExplainFlag(FtueStepHelper.PREF_KEY_EXPLAIN_BUBBLE_UNDO);
        getNavManager().getmFtueBubbleHelper().consumeClick(btnUndo.getId());
        this.setupGameFinishedRunnable = null;
        AnimationHelper.postOnLayout(btnUndo, new Runnable() {
          @Override
          public void run() {
            animationHelper.showBubbleMessage(btnUndo, getNavManager().getmFtueBubbleHelper(), btnUndo.getId(),
                startGameRunnable);

            animationHelper.highlightEffect(btnUndo);
          }
        });
      } else {
        if (ftueStep < FtueStepHelper.UNLOCK_STEP_UNDO) {
          btnUndo.setVisibility(View.GONE);
        }
      }
    }

    if (Config.enabled(FeatureDef.FT_FTUE_UNLOCK_MAGNET)) {
      if (ftueStep == FtueStepHelper.UNLOCK_STEP_MAGNET && ftueStepHelper.shouldExplainMagnet()) {
        ftueStepHelper.clearExplainFlag(FtueStepHelper.PREF_KEY_EXPLAIN_BUBBLE_MAGNET);
        this.setupGameFinishedRunnable = null;
        getNavManager().getmFtueBubbleHelper().consumeClick(btnMagnet.getId());
        AnimationHelper.postOnLayout(btnMagnet, new Runnable() {
          @Override
          public void run() {
            // The magnet sits in the bottom menu, so the menu state is saved as 1 and the menu
            // opens without animation before the bubble points at the button. The magnet is also
            // switched on.
            GameConfigHelper.setMenuState(getNavManager(), 1);

            openMenu(false);

            animationHelper.showBubbleMessage(btnMagnet, getNavManager().getmFtueBubbleHelper(), btnMagnet.getId(),
                startGameRunnable);
            animationHelper.highlightEffect(btnMagnet);
            menuAnimationHelper.setMagnetActive(true);
          }
        });
      } else {
        if (ftueStep < FtueStepHelper.UNLOCK_STEP_MAGNET) {
          btnMagnet.setVisibility(View.GONE);
        }
      }
    }

  }

  private void setupMenuBar() {
    menuContainer = findViewById(R.id.bottomMenuPlaceholder);

    btnMagnet = findViewById(R.id.btnMagnet);

    menuContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        toggleMenu();
      }
    });

    // Flips the saved magnet state and mirrors it on the icon and on the player board. After 500
    // ms the menu closes, if it is still open.
    btnMagnet.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        menuAnimationHelper.setMagnetActive(!menuAnimationHelper.isMagnetActive());
        setMagnetIcon(menuAnimationHelper.isMagnetActive());
        if (playerBoard != null) {
          playerBoard.setMagnetActive(menuAnimationHelper.isMagnetActive());
        }
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (menuVisible) {
              closeMenu(true);
            }
          }
        }, 500);

        try {
          GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.magnet, btnMagnet);
        } catch (Exception e) {
          AnalyticsHelper.logCrashlyticsException(e);
        }
      }
    }));

    // The menu closes before navigating away; the help entry below does the same.
    findViewById(R.id.btnSettings).setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleMenu();
        navigationEvent(NavDef.Event.settings);
      }
    }));

    findViewById(R.id.btnHelp).setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleMenu();
        navigationEvent(NavDef.Event.tutorial);
      }
    }));

    // this is the magic store button
    View magicStoreButtonInOptions = findViewById(R.id.btnStore);
    // Not every layout has a store entry, so this button is null-checked before its listener is
    // attached.
    if (magicStoreButtonInOptions != null) {
      magicStoreButtonInOptions.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          toggleMenu();
          getNavManager().showMagicStore(false);
        }
      }));
    }

    findViewById(R.id.btnExit).setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        toggleMenu();
        forfeitGame();
      }
    }));

    // The menu container and all its entries start invisible. initMenuState reveals the container
    // after the first layout.
    menuContainer.setVisibility(View.INVISIBLE);

    // hide icons, text and menu bar
    for (int i = 0; i < bottomMenuIconsResIds.length; i++) {
      findViewById(bottomMenuIconsResIds[i]).setVisibility(View.INVISIBLE);
      findViewById(bottomMenuTextResIds[i]).setVisibility(View.INVISIBLE);
    }

    // After the first layout, initMenuState applies the saved menu state. When initOrientation is
    // set, the container stays invisible and the call waits 500 ms.
    menuContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          menuContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          menuContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        if (initOrientation) {
          menuContainer.setVisibility(View.INVISIBLE);
          new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                        initMenuState();
                                      }
                                    },
              500);
        } else {
          initMenuState();
        }
      }
    });
  }

  /**
   * The saved state decides the start. 0 closes the menu at once and animates it open two seconds
   * later. 1 keeps it open with the ten-second auto-close. 2 closes it at once. Any other value
   * leaves the menu as it is.
   */
  private void initMenuState() {
    menuContainer.setVisibility(View.VISIBLE);
    if (getActivity() != null) {
      int state = GameConfigHelper.getMenuState(getActivity());

      if (state == 0) { // transform
        closeMenu(false);
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (getActivity() != null) {
              openMenu(true);
            }
          }
        }, 2000);
      } else if (state == 1) { // timer
        startAutoCloseTimer(DELAY_AUTO_CLOSE_MENU_MS);
      } else if (state == 2) { // close
        closeMenu(false);
      }
    }
  }

  private void toggleMenu() {
    if (menuVisible) {
      closeMenu(true);
    } else {
      openMenu(true);
    }
  }

  private void openMenu(boolean animate) {

    // The padding reset runs when the open animation ends, and only while the fragment is still
    // attached.
    menuAnimationHelper.registerOnOpen(new Runnable() {
      @Override
      public void run() {

        if (getActivity() != null) {
          View v = findViewById(R.id.overlayButtonsContainer);
          v.setPadding(0, v.getPaddingTop(), 0, v.getPaddingBottom());
        }
      }
    });

    // The ad container is disabled and faded out while the menu covers its area. closeMenu
    // re-enables it once the close animation has ended.
    adContainer.setEnabled(false);

    animationHelper.getHelper().fadeOutView(adContainer, ANIMATION_FADE_OUT_DURATION_MS, null);

    // Tablets fade out the new-game button. Phones fade out the native sale buttons when that
    // feature is on.
    boolean tablet = Config.isUiTablet(getNavManager());
    if (tablet) {
      animationHelper.getHelper()
          .fadeOutView(btnNewGame, ANIMATION_FADE_OUT_DURATION_MS, null);

    } else {
      if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON)) {
        if (btnSaleContainer != null) {
          // fade out sale buttons
          animationHelper.getHelper().fadeOutView(btnSaleContainer, ANIMATION_FADE_OUT_DURATION_MS, null);
        }
      }
    }

    // Moves and rotates the open button, the settings icon, the container and the static icon and
    // text arrays into their open positions.
    menuAnimationHelper.moveAndRotate(animate, btnOpenMenu, iconSettings, menuContainer, bottomMenuIconsViews,
        bottomMenuTextViews,
        animationOverlay, tablet);

    // Every opening restarts the ten-second auto-close countdown.
    startAutoCloseTimer(DELAY_AUTO_CLOSE_MENU_MS);

    // Before Jelly Bean the parent is invalidated so it redraws after the move.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      ((View) menuContainer.getParent()).invalidate();
    }

    // The flag and the button enablement change last, after the open call has been made.
    menuVisible = true;
    setMenuButtonsEnabled(menuVisible);
  }

  private void closeMenu(boolean animate) {
    // Cancelling first stops a pending auto-close from calling closeMenu again. The magnet step-2
    // indicator is cleared, since it points at a button inside the menu.
    cancelAutoCloseTimer();

    if (animationHelper != null) {
      animationHelper.clearIndicatorsOfType(GameAnimator.IndicatorTemp.MAGNET_STEP_2);
    }

    // Without animation the container is hidden at once.
    if (!animate) {
      menuContainer.setVisibility(View.INVISIBLE);
    }
    menuAnimationHelper.registerOnClosed(new Runnable() {
      @Override
      public void run() {

        if (getActivity() != null) {
          View v = findViewById(R.id.overlayButtonsContainer);
          v.setPadding(0, v.getPaddingTop(), 0, v.getPaddingBottom());
          adContainer.setEnabled(true);
        }
      }
    });

    boolean tablet = Config.isUiTablet(getNavManager());
    menuAnimationHelper.closeMenu(animate, btnOpenMenu, iconSettings, menuContainer, bottomMenuIconsViews,
        bottomMenuTextViews,
        animationOverlay, tablet, true);

    // The ad container fades back in. On tablets the new-game button fades in too, and the native
    // sale buttons fade in on any device when that feature is on.
    animationHelper.getHelper().fadeInView(adContainer, ANIMATION_FADE_IN_DURATION_MS, null);

    if (tablet) {
      animationHelper.getHelper()
          .fadeInView(btnNewGame, ANIMATION_FADE_IN_DURATION_MS, null);
    }

    if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON)) {
      if (btnSaleContainer != null) {
        // fade in sale buttons
        animationHelper.getHelper().fadeInView(btnSaleContainer, ANIMATION_FADE_IN_DURATION_MS, null);
      }
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      ((View) menuContainer.getParent()).invalidate();
    }

    menuVisible = false;

    // An FTUE bubble anchored to the menu would point at hidden buttons, so it is removed.
    if (animationHelper.hasBubbleMessageOnMenu(getNavManager().getmFtueBubbleHelper())) {
      animationHelper.hideBubbleMessage();
    }

    setMenuButtonsEnabled(menuVisible);
  }

  /**
   * Keeps the menu entries from receiving clicks while the menu is closed.
   */
  private void setMenuButtonsEnabled(boolean enabled) {
    btnMagnet.setEnabled(enabled);
    findViewById(R.id.btnExit).setEnabled(enabled);
    findViewById(R.id.btnSettings).setEnabled(enabled);
    findViewById(R.id.btnHelp).setEnabled(enabled);
    findViewById(R.id.btnStore).setEnabled(enabled);
  }

  public void cancelAutoCloseTimer() {
    if (menuAutoCloseTimer != null) {
      menuAutoCloseTimer.cancel();
      menuAutoCloseTimer = null;
    }
  }

  /**
   * The tick interval is five seconds, but ticks do nothing; only onFinish acts. It closes the
   * menu only if the fragment is still added and the menu is still open.
   */
  public void startAutoCloseTimer(long timeMs) {
    cancelAutoCloseTimer();

    menuAutoCloseTimer = new CountDownTimer(timeMs,
        5000) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        if (GameFragment.this.isAdded() && getNavManager() != null) {
          if (menuVisible) {
            closeMenu(true);
          }
        }
      }
    };

    menuAutoCloseTimer.start();
  }

  /**
   * Pauses first, so the game clock and end timer are frozen at the moment the caller's GameState
   * is filled.
   */
  public void saveGameState(GameState state) {
    Logger.d("saveGame ");

    pauseGame();

    state.save(game);
  }

  @Override
  protected void playSound(String name) {
    // No sounds play after the game has ended, or before one exists.
    if (isGameOver())
      return;

    super.playSound(name);
  }

  private void setupPreviousGame(GameState state) {
    player = new User(getActivity());
    game = new Game();
    // Restores boards and scores from the saved state, using this round's opponents. The animation
    // helper must be attached before any animated move can run.
    game.init(state, player, getNavManager().getCurrentTourney().getRoundOpponents());
    game.getPlayerBoard().setAnimationHelper(animationHelper);

    Logger.i("User level:", player.getLevel(), "Opponent level:", game.getOpponents().get(0).getLevel());
    renderPlayers();

    hintHelper = new HintHelper(game);

    playerBoard = game.getPlayerBoard();
    renderBoard();

    // The restored game resumes immediately; a new game instead waits for startGame after layout.
    game.resume();
    // in case there is a timer running !
    if (getEndTimer() != null) {
      getEndTimer().resume();
    }
    setSoundEnabled(true);

    // The new-game button shows when the deck has been passed at least the minimum number of
    // times, or when any opponent is stuck. With a minimum of 3, a deck at 3 passes shows it.
    boolean updateNew = game.getPlayerBoard().getWorkingDeck().getPasses() >= GameConfigHelper
        .getMinDeckPasses();
    updateNew |= game.isAnyOpponentStuck();
    updateNewGameButton(updateNew);
    // Undo starts disabled. onActionHistoryChange enables it after the next recorded move.
    setupUndoButton(false);

    // The magnet setting is applied to the board after the first layout, once the board views
    // exist.
    getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (getView() != null) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
          } else {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
          playerBoard.setMagnetActive(menuAnimationHelper.isMagnetActive());
        }
      }
    });
  }

  private void setupGame() {
    // Sound stays off throughout setup and is switched on in startGame.
    setSoundEnabled(false);
    if (game != null) {
      game.pause();
    }
    player = new User(getActivity());
    player.setDefaultName(getString(R.string.player_name_anonymous));
    int gamesPlayed = getNavManager().getTourneyHelper().getGamesPlayed();
    Logger.d("games played until now " + gamesPlayed);
    // Foundation card animation speed is set from the number of games played so far.
    GameAnimator.setFoundationCardDuration(getNavManager(), gamesPlayed);

    // A fresh game marks the player unstuck here, and all opponents unstuck after init.
    player.setStuck(false);
    game = new Game();
    // in case this is empty
    if (shuffle == null) {
      // fall back to the stored shuffle for this round
      shuffle = getNavManager().getShuffleHelper().getShuffleValues()[getRoundNumber() - 1];
      // The fallback indexes by round minus one, so round 1 takes the first stored shuffle. It is
      // logged as a non-fatal exception so the fallback shows up in crash reports.
      AnalyticsHelper.logCrashlyticsException(new RuntimeException("Random shuffle was generated in setupGame !"));
    }
    game.init(player, getNavManager().getCurrentTourney().getRoundOpponents(), shuffle);
    game.getPlayerBoard().setAnimationHelper(animationHelper);
    game.setOpponentsStuck(false);

    Logger.i("User level:", player.getLevel(), "Opponent level:", game.getOpponents().get(0).getLevel());

    hintHelper = new HintHelper(game);

    playerBoard = game.getPlayerBoard();
    renderBoard();

    renderPlayers();

    // A stored started round of 0 or more means the previous game never reached finishGame, which
    // resets the marker to -1. That round is reported as abandoned before the current round is
    // marked as started.
    int abnormalRound = GameConfigHelper.getStartedRound(getActivity());
    if (abnormalRound >= 0) {
      try {
        AnalyticsHelper.logEvent("EV_GAME_UNFINISHED", AnalyticsHelper.getRoundParams(abnormalRound));
        GlobalEventBus.get().post(
            new GameResultEvent(this).setGameStatus(GameResultEvent.GameStatus.ABBANDON)
                .setRound(abnormalRound));
      } catch (Exception e) {
        AnalyticsHelper.logCrashlyticsException(e);
      }
    }

    GameConfigHelper.setGameStarted(getActivity(), getRoundNumber());

    // With a minimum of zero passes the button is visible from the start. Otherwise onDeckReset or
    // onWorkingDeckEmpty shows it later.
    updateNewGameButton(GameConfigHelper.getMinDeckPasses() <= 0);
    setupUndoButton(false);

    // The per-round magic count starts at zero; finishGame reads it for analytics and for the
    // result event.
    getNavManager().getMagicHelper().setCurrentRoundMagic(0);

    try {
      AnalyticsHelper.logEvent("EV_GAME_START", AnalyticsHelper.getRoundParams(getRoundNumber()));
      GoogleAnalyticsHandler.trackGame(EventDefinitions.ActionGame.start, getRoundNumber());
      if (getNavManager().isFTUE()) {
        GoogleAnalyticsHandler.trackFtueGame(EventDefinitions.ActionGame.start, getRoundNumber());
      }
      GoogleAnalyticsHandler.trackGameOrientation(Utils.isLandscape(getNavManager()) ? EventDefinitions.LabelOrientation.landscape
          : EventDefinitions.LabelOrientation.portrait, getRoundNumber());
    } catch (Exception e) {
      AnalyticsHelper.logCrashlyticsException(e);
    }

    // When the feature is on and the player's AI sequence is unfinished, a play sequence runs for
    // this shuffle with the arguments 1 and 100. finishGame attaches it to the result event.
    if (Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION) && !player.getAiSequence().isFinished()) {
      playSequence = new PlaySequence(shuffle.getShuffle(), 1, 100, null);
      playSequence.start();
    }

    // Starts the game after layout, unless setupFtueItems cleared the runnable; in that case the
    // FTUE bubble starts the game.
    AnimationHelper.postOnLayout(getView(), setupGameFinishedRunnable);
  }

  /** Runs after FTUE or normal startup */
  final Runnable startGameRunnable = new Runnable() {
    @Override
    public void run() {
      startGame();
    }
  };

  /**
   * Defaults to starting the game. The FTUE unlock steps set it to null so the post in setupGame
   * does nothing.
   */
  Runnable setupGameFinishedRunnable = startGameRunnable;

  private void startGame() {
    // XOR is true only when the board's magnet state and the saved state differ, so the board
    // changes only on a mismatch.
    if (playerBoard.isMagnetActive() ^ menuAnimationHelper.isMagnetActive()) {
      playerBoard.setMagnetActive(menuAnimationHelper.isMagnetActive());
    }

    setSoundEnabled(true);
    // sound is muted before
    playSound("cards_shuffle_mono");

    game.resume();
    // elapsedRealtime is monotonic and includes deep sleep, so the measured play duration does not
    // move with wall-clock changes.
    game.setStart(SystemClock.elapsedRealtime());
    game.set(Game.State.ready);
  }

  private void updateNewGameButton(boolean show) {
    // The button stays hidden while the end timer runs for a stuck player, whatever show says. For
    // example, show=true with a running timer and a stuck player still leaves it invisible.
    boolean blockedByTimer = isEndTimerRunning() && player.isStuck();
    boolean update = show && !blockedByTimer;
    if (update) {
      btnNewGame.setVisibility(View.VISIBLE);
    } else {
      btnNewGame.setVisibility(View.INVISIBLE);
    }
  }

  private View preEndContainer;

  private TextView txtCountdown;
  private TextView txtMegaSaleCountdown;
  private CountDownTimer saleCountDownTimer;
  private MultipleOpponentRules multiOpponentRules;

  private int preEndHeight;

  /**
   * True while the pre-end popup is sliding or held on screen; onBackPressed consumes back presses
   * while it is set.
   */
  private boolean preEndAnimationRunning = false;

  private PlaySequence playSequence;

  /**
   * Play duration at the last score event from the player's board. It is reported in the
   * GameResultEvent.
   */
  private long mLastFoundationTime;

  /**
   * @param customMessage
   *          if not null, it will be displayed before notifying the game is finished
   */
  private void preEndStartAnimation(final String customMessage, boolean activeStatus) {
    // activeStatus false skips the popup and ends the round at once.
    if (activeStatus == false) {
      navigationEvent(NavDef.Event.end_game);
    } else {
      preEndAnimationRunning = true;
      final View preEndPopup = findViewById(R.id.preEndPopup);
      TextView preEndPopupText = findViewById(R.id.txtPreEndRound, TextView.class);
      if (customMessage != null) {
        preEndPopupText.setText(customMessage);
      }

      findViewById(R.id.containerPreEnd).setVisibility(View.VISIBLE);
      preEndPopup.setVisibility(View.VISIBLE);

      // Any dialog or modal is dismissed before the popup slides in.
      getNavManager().hideDialogFragment();
      getNavManager().hideModalFragment();

      // Slides the popup to the vertical centre in 400 ms, holds it there for 2400 ms, then slides
      // it below the overlay in 400 ms and navigates to the end of the game. With a 1600 px
      // overlay and a 400 px popup the centre y is 600. The round therefore ends about 3.2 s after
      // this call.
      animationHelper.getHelper().translateView(preEndPopup, 0, (animationOverlay.getHeight() - preEndPopup
          .getHeight()) / 2, 400, new Runnable() {
        @Override
        public void run() {
          final Runnable slideDownRunnable = new Runnable() {
            @Override
            public void run() {
              // slide down the popup and finish the round
              animationHelper.getHelper().translateView(preEndPopup, 0, animationOverlay.getHeight(),
                  400, new Runnable() {
                    @Override
                    public void run() {
                      navigationEvent(NavDef.Event.end_game);
                      preEndAnimationRunning = false;
                    }
                  }, new AccelerateInterpolator(1));
            }
          };
          // keep the popup on screen for a while before sliding it down
          handler.postDelayed(slideDownRunnable, 2400);
        }
      }, new DecelerateInterpolator(1));
    }

  }

  private void setupPreEndView() {
    if (isAdded() && getActivity() != null) {
      // Layouts without the pre-end views skip this setup.
      if (findViewById(R.id.containerPreEnd) == null || findViewById(R.id.preEndPopup) == null) {
        // not present in this layout
      } else {
        final View containerPreEnd = findViewById(R.id.containerPreEnd);
        final View preEndPopup = findViewById(R.id.preEndPopup);

        containerPreEnd.setVisibility(View.INVISIBLE);
        // Setting a click listener makes the container clickable, so while it is shown it absorbs
        // taps that would otherwise reach the board beneath.
        containerPreEnd.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            Logger.d("preEnd");
          }
        });

        preEndPopup.setVisibility(View.INVISIBLE);
        // A zero-duration translate parks the popup above the top edge by its measured height,
        // ready to slide in.
        animationHelper.getHelper().translateView(preEndPopup, 0, -preEndPopup.getMeasuredHeight(), 0, null,
            new DecelerateInterpolator(1));
      }
    }

  }

  public void finishGame(final String customMessage, boolean activeStatus) {
    // The state becomes over first, so isGameOver is true and playSound stays silent for
    // everything below.
    game.set(Game.State.over);

    int gamesPlayed = getNavManager().getTourneyHelper().getGamesPlayed();
    // The games-played counter is incremented once per finished round and also sent to the mobile
    // sync history.
    getNavManager().getTourneyHelper().setGamesPlayed(gamesPlayed + 1);
    MobileSyncHistory.getInstance(getNavManager()).sendEvent("gamesPlayed", 1);

    if (Config.enabled(FeatureDef.FT_COOLDOWN_OFF_IN_FTUE) && getNavManager().isFTUE()) {
      int gamesPlayed_FTUE = getNavManager().getTourneyHelper().getGamesPlayed_FTUE();
      getNavManager().getTourneyHelper().setGamesPlayed_FTUE(gamesPlayed_FTUE + 1);
    }
    Game.trackDraws(game, getRoundNumber());
    GoogleAnalyticsHandler.trackEliminatedLevelModifier(getRoundNumber(), KnockoutRules.checkEliminatedAi(game));
    getNavManager().onGameEnded();
    getNavManager().clearTouchInterceptListeners();
    // The end timer is torn down and the game ended before any results are read from the boards.
    stopEndTimer();
    game.endGame();
    final GameResult playerResult = game.getPlayerBoard().getGameResult();
    // The opponent result comes from the highest-scoring opponent. It supplies the AI level, the
    // stuck flag and the 4K flag, which is set when the win bonus is positive.
    final GameResult opponentResult = game.getHighestScoringOpponentBoard().getGameResult();

    int currentRoundMagic = getNavManager().getMagicHelper().getCurrentRoundMagic();

    // Magic usage is reported only when at least one magic was used this round.
    if (currentRoundMagic > 0 && getNavManager().getCurrentTourney() != null) {
      AnalyticsHelper.logEvent("EV_MAGIC_USED",
          AnalyticsHelper.getMagicUsedParams(getNavManager().getCurrentTourney().getRound(), currentRoundMagic));
      GoogleAnalyticsHandler.trackMagicUsed(getNavManager().getCurrentTourney().getRound(), opponentResult.getPlayer()
          .getLevel(), currentRoundMagic);
    }

    // track user position
    for (PlayerViewAdapter playerViewAdapter : knockoutViews) {
      if (playerViewAdapter.getPlayer() instanceof User) {
        // Positions are reported 1-based: adapter position 0 is sent as 1.
        int userPosition = playerViewAdapter.getPosition() + 1;
        GoogleAnalyticsHandler.trackUserPosition(getRoundNumber(), userPosition);
      }
    }

    if (getNavManager().getMagicHelper() != null) {
      getNavManager().getMagicHelper().onGameFinished(true);
    }
    // -1 marks that no round is in progress, so the next setupGame does not report an abandoned
    // game.
    GameConfigHelper.setGameStarted(getNavManager(), -1);

    long duration = game.getPlayDuration();
    // Sums the cards in every player foundation; four foundations holding 5, 3, 0 and 2 cards give
    // 10.
    int sentToFoundation = 0;
    for (Foundation foundation : game.getPlayerBoard().getFoundations()) {
      sentToFoundation += foundation.getAllCards().size();
    }

    int magicUsedInThisRound = getNavManager().getMagicHelper().getCurrentRoundMagic();
    GameResultEvent event = new GameResultEvent(this).setGameStatus(GameResultEvent.GameStatus.FORFEIT)
        .setMagicUsed(magicUsedInThisRound)
        .setRound(getNavManager().getCurrentTourney().getRound()).setTime(duration)
        .setOpponentResult(opponentResult).setPlayerResult(playerResult)
        .setAiLevel(opponentResult.getPlayer().getLevel())
        .setAiStuck(opponentResult.getPlayer().isStuck())
        .setAiFinished4K(opponentResult.getWinBonus() > 0)
        .setSentToFoundation(sentToFoundation)
        .setLastFoundationTime(mLastFoundationTime)
        .setShuffle(shuffle.getShuffle())
        .setFirstTourney(getNavManager().getTourneyHelper().getTotalTourneyPlayed() == 0)
        .setFtue(getNavManager().isFTUE())
        .setTourney(getNavManager().getCurrentTourney())
        .setWorldTour(isWorldTour())
        .setGame(game);
    if (playSequence != null) {
      event.setPlaySequence(playSequence);
    }
    // With a message, the event is handed to the navigation manager and the pre-end popup plays.
    // Without one, the event is posted on the bus and the tourney forfeit screen follows.
    if (customMessage != null) {
      getNavManager().setGameResult(event);
      preEndStartAnimation(customMessage, activeStatus);
    } else {
      if (event != null) {
        GlobalEventBus.get().post(event);
      }
      navigationEvent(NavDef.Event.tourney_forfeit);
    }

    // AI passes are reported and then reset, so the next round counts from zero.
    int aiPasses = game.getAiPassesPerRound();
    Logger.d("ai passes in round " + getRoundNumber() + " is " + aiPasses);
    GoogleAnalyticsHandler.trackAiPasses(getRoundNumber(), aiPasses, getNavManager().getAppUser().getLevel());
    game.resetAiPasses();

    // track no connectivity special event
    GoogleAnalyticsHandler.trackEndGameConnectivity(getNavManager());
    GoogleAnalyticsHandler.trackShuffle(shuffle, magicUsedInThisRound);
  }

  private void startStuckCountdown() {
    // Does nothing while a timer is already running. The message depends on whether the player is
    // ahead of the best opponent; a tie counts as not ahead.
    if (!isEndTimerRunning()) {
      final int playerResult = game.getPlayerBoard().getGameResult().getTotalPoints();
      final int opponentBoardMaxScore = game.getHighestScoringOpponentBoard().getTotalPoints();
      // The timer length comes from getTimerMils applied to the current play duration.
      final int seconds = GameConfigHelper.getTimerMils(game.getPlayDuration());

      if (playerResult > opponentBoardMaxScore) {
        startCountdown(seconds, R.string.game_wait_opponent);
      } else {
        startCountdown(seconds, R.string.game_opponent_stuck);
      }
      Logger.d("duration: " + game.getPlayDuration());
    }
  }

  private void startNewGameCountdown() {
    startCountdown(GameConfigHelper.getTimerMils(game.getPlayDuration()), R.string.game_wait_opponent);
  }

  /**
   * Returns the navigation manager's timer, or null when no EndGameTimer exists.
   */
  private PausableTimer getEndTimer() {

    EndGameTimer endGameTimer = getNavManager().getEndGameTimer();
    return endGameTimer != null ? endGameTimer.getTimer() : null;
  }

  /**
   * Safe to call after detach, since a missing navigation manager or timer simply skips the
   * teardown.
   */
  private void stopEndTimer() {
    EndGameTimer endGameTimer = getNavManager() != null ? getNavManager().getEndGameTimer() : null;
    if (endGameTimer != null) {
      endGameTimer.onDestroy();
    }
  }

  private boolean isEndTimerRunning() {
    return getEndTimer() != null && getEndTimer().isRunning();
  }

  /**
   * Pauses the game, resets any active hint animation, pauses the end timer and mutes sounds. Does
   * nothing when there is no game.
   */
  public void pauseGame() {
    if (game != null) {
      game.pause();
      if (animationHelper != null) {
        animationHelper.resetHintIfActive();
      }
      if (getEndTimer() != null) {
        getEndTimer().pause();
      }
      setSoundEnabled(false);
    }

  }

  public void resumeGame() {
    if (game != null) {
      game.resume();
      if (getEndTimer() != null) {
        getEndTimer().resume();
      }
      setSoundEnabled(true);
    }
  }

  /**
   * sets the timer on countdown mode
   */
  private void restoreCountDown() {
    // Only the display is restored. The timer kept running on the navigation manager and keeps
    // posting TimerEvent, which onTimerEvent turns into text updates.
    if (isEndTimerRunning()) {
      findViewById(R.id.countdownContainer).setVisibility(View.VISIBLE);
      findViewById(R.id.txtCountdownMessage, TextView.class).setText(getNavManager().getEndGameTimer()
          .getMessage());
      long remaining = getEndTimer().getRemaining();
      updateCountDownText(remaining);
    }
  }

  private void startCountdown(int mils, int msgResId) {
    findViewById(R.id.countdownContainer).setVisibility(View.VISIBLE);
    findViewById(R.id.txtCountdownMessage, TextView.class).setText(msgResId);

    EndGameTimer endGameTimer = getNavManager().getEndGameTimer();
    // Any earlier timer is destroyed before the timer is re-initialised with the new length. Ticks
    // arrive through onTimerEvent, which finishes the game when the remaining time reaches zero.
    endGameTimer.onDestroy();
    endGameTimer.initTimer(mils);
    // The message text is stored on the timer so that restoreCountDown can show it again after the
    // view is re-created.
    endGameTimer.setMessage(getResources().getString(msgResId));
    endGameTimer.getTimer().start();
    playSound("countdown");

  }

  @Subscribe
  public void onConfirmDialogResult(ConfirmDialogEvent action) {
    getNavManager().hideDialogFragment();
    // forfeit ends the round without a popup. store wiggles the magic button, or opens the store
    // when no magic is left. show_score ends the round with the all-stuck popup. start_timer marks
    // the player stuck, posts a STOP state so the stuck labels update, and hides the new-game
    // button.
    switch (action.getAction()) {
      case forfeit:
        player.setStuck(true);
        finishGame(null, false);
        break;
      case store:
        boolean value = getNavManager().getMagicHelper().getAvailableMagic() > 0;
        if (value) {
          animationHelper.wiggleView(containerMagicButton, GameAnimator.IndicatorTemp.DEFAULT);
        } else {
          getNavManager().showMagicStore(true, isEndTimerRunning() && !game.isAnyOpponentStuck(),
              game.isAnyOpponentStuck());
        }
        break;
      case show_score:
        player.setStuck(true);
        finishGame(getResources().getString(R.string.pre_end_game_all_players_got_stuck), true);
        break;
      case start_timer:
        player.setStuck(true);
        PlayerStateChangedEvent stuckEvent = new PlayerStateChangedEvent(playerBoard,
            PlayerStateChangedEvent.PlayerState.STATE_STOP, player);
        GlobalEventBus.get().post(stuckEvent);
        btnNewGame.setVisibility(View.INVISIBLE);
        break;
    }
  }

  private void stopGame() {
    // Acts only when no end timer exists or runs, or when an opponent is already stuck. In any
    // other case the new-game click does nothing.
    if (getEndTimer() == null || !getEndTimer().isRunning() || game.isAnyOpponentStuck()) {
      final int playerPoints = game.getPlayerBoard().getGameResult().getTotalPoints();
      final int opponentPoints = game.getLowestScoringOpponentBoard().getTotalPoints();
      boolean startTimer = false;

      boolean playerLastPlace = false;
      // Finds the player's rank among knockoutViews. Last place rules out the timer option;
      // otherwise a timer is offered when any opponent can still move.
      for (PlayerViewAdapter adapter : knockoutViews) {
        if (adapter.getPlayer() instanceof User) {
          playerLastPlace = adapter.isLastPosition(knockoutViews.size());
        }
      }

      startTimer = playerLastPlace ? false : game.isAnyOpponentUnstuck();

      // In the early FTUE, before magic unlocks, no dialog is shown and the choice is posted
      // directly as if the player had made it. A draw means equal points with the lowest-scoring
      // opponent while in last place. Draw and last place both suggest magic; any other case
      // offers to end the game.
      if (Config.enabled(FeatureDef.FT_FTUE_UNLOCK_MAGIC) && ftueStep < FtueStepHelper.UNLOCK_STEP_MAGIC) {
        GlobalEventBus.get().post(
            new ConfirmDialogEvent(this, startTimer ? ConfirmDialogEvent.Action.start_timer
                : ConfirmDialogEvent.Action.show_score));
      } else if (playerPoints == opponentPoints && playerLastPlace) {
        showNewGameDialog(getString(R.string.prompt_title_draw), getString(R.string.prompt_suggest_magic),
            getString(R.string.prompt_give_up), !game.isAnyOpponentStuck());
      } else if (playerLastPlace) {
        showNewGameDialog(getString(R.string.prompt_title_forfeit), getString(R.string.prompt_suggest_magic),
            getString(R.string.prompt_give_up), false);
      } else {

        showNewGameDialog(getString(R.string.prompt_title_new_game), getString(R.string.prompt_not_finished),
            getString(R.string.prompt_end_game), !game.isAnyOpponentStuck());
      }
    }
  }

  /**
   * Shows the forfeit dialog. The confirm choice comes back to onConfirmDialogResult as forfeit.
   */
  private void forfeitGame() {
    ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.get(R.string.prompt_title_forfeit,
        R.string.prompt_are_you_sure, R.string.prompt_continue_playing, R.string.prompt_give_up, 0, 0, null,
        ConfirmDialogEvent.Action.forfeit, true);
    getNavManager().showDialogFragment(dialogFragment);
  }

  /**
   * The positive choice maps to store. The negative choice maps to start_timer or show_score,
   * depending on startTimer.
   */
  private void showNewGameDialog(String title, String content, String negative, boolean startTimer) {
    ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.get(title, content, getString(R.string
        .prompt_continue_playing), negative, R.drawable.icon_magic, 0, ConfirmDialogEvent.Action.store,
        startTimer ? ConfirmDialogEvent.Action.start_timer : ConfirmDialogEvent.Action.show_score, true);
    getNavManager().showDialogFragment(dialogFragment);
  }

  @Subscribe
  public void onGameStateChangedEvent(GameStateChangedEvent ev) {
    Logger.d("GameStateChangedEvent " + ev.state + " player " + ev.player);

    // The duration is read once, when the event arrives, and used for the delayed AI countdown.
    final long duration = game.getPlayDuration();
    switch (ev.state) {
      // The player finishing shows the sent-all-cards popup; an opponent finishing shows the
      // all-stuck popup. FINISH_WITHOUT_SCORE ends the round with no popup.
      case FINISH_WITH_SCORE:
        if (ev.player == player) {
          finishGame(getResources().getString(R.string.pre_end_game_you_sent_all_cards), true);
        } else {
          finishGame(getResources().getString(R.string.pre_end_game_all_players_got_stuck), true);
        }
        break;
      case FINISH_WITHOUT_SCORE:
        // no animation here
        finishGame(null, true);
        break;
      case START_PLAYER_COUNTDOWN:
        startNewGameCountdown();
        break;
      case START_OPPONENT_COUNTDOWN:
        // The stuck-AI countdown waits until the game reaches the minimum duration. For example, a
        // 60 s minimum with 45 000 ms played gives timerLeft 15 000; the post then waits 15 000 ms
        // plus a random whole number below the random dimension value. If the minimum has already
        // passed, or is 0, the countdown starts at once.
        final long aiStuckTimerMs = TimeUnit.SECONDS.toMillis(AI_FORFEIT_CONSTRAINT_MIN_SECONDS_
            .get());
        final long timerLeft = aiStuckTimerMs - duration;
        if (aiStuckTimerMs > 0 && duration < aiStuckTimerMs) {
          Logger.d("real stuck: " + duration + "will forfeit in " + timerLeft);
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // Rechecked after the delay, because the game may have ended or another countdown
              // may have started in the meantime.
              if (!isGameOver() && !isEndTimerRunning()) {
                startStuckCountdown();
                GoogleAnalyticsHandler.trackAiStuckDelayed(getNavManager().getCurrentTourney().getRound(),
                    ev.player.getLevel(), (int) timerLeft / 1000);
              }
            }
          }, (int) (Math.random() * AI_FORFEIT_CONSTRAINT_RANDOM_SECONDS_.get()) + timerLeft);
        } else {
          startStuckCountdown();
          GoogleAnalyticsHandler.trackAiStuck(getNavManager().getCurrentTourney().getRound(),
              ev.player.getLevel(), (int) game.getPlayDuration() / 1000);
        }
        break;
    }
  }

  private void showHint(Hint hint) {
    if (hint.getCardSet() != null) {
      Logger.i(getActivity(), hint.getHintType(), hint.getCardSet(), '>', hint.getTargetContainer());
    } else {
      Logger.i(getActivity(), hint.getHintType());
    }
    // Each hint type points at a different view. A move animates from the card's container to the
    // target, magic wiggles the magic button, and deck shakes the face-down pile or flags its
    // container view. New game flags its button, and magnet flags the magnet when the menu is
    // open, or the open-menu button when it is closed.
    switch (hint.getHintType()) {
      case MOVE:
        animationHelper.showCardsHint(hint.getCardSet().getFirst().getCardContainer(),
            hint.getTargetContainer(), hint.getCardSet());
        break;
      case MAGIC:
        animationHelper.wiggleView(containerMagicButton, GameAnimator.IndicatorTemp.DEFAULT);
        break;
      case DECK:
        View deckView = findViewById(R.id.deckFaceDownReservedId);
        if (deckView != null) {
          animationHelper.shakeHorizontally(deckView, null);
        } else {
          animationHelper.showIndicators(GameAnimator.IndicatorTemp.DEFAULT, playerBoard
              .getWorkingDeck().getFaceDownContainer().getView(), true, false, false);
        }
        break;
      case NEW_GAME:
        animationHelper.showIndicators(GameAnimator.IndicatorTemp.DEFAULT, btnNewGame, false, true,
            false);
        break;
      case MAGNET:
        if (menuVisible) {
          animationHelper.showIndicators(GameAnimator.IndicatorTemp.MAGNET_STEP_2, btnMagnet,
              true, false, false);
        } else {
          animationHelper.showIndicators(GameAnimator.IndicatorTemp.MAGNET_STEP_1, btnOpenMenu, true,
              false, false);
        }
        break;
    }
  }

  /**
   * Posted from onActionHistoryChange. It lights the hint button when the current hint is a
   * glowing one and dims it otherwise.
   */
  private Runnable findHintRunnable = new Runnable() {
    @Override
    public void run() {
      if (hintHelper.getHint(btnMagnet.getVisibility() == View.VISIBLE).isGlow()) {
        if (btnHint instanceof ImageButton) {
          ((ImageButton) btnHint).setImageResource(R.drawable.icon_suggestion);
        } else {
          ((BaseIconView) btnHint).setFillColorResId(R.color.board_power_up_fill_color_on);
          ((BaseIconView) btnHint).setIconBackgroundColorResId(R.color.board_power_up_base_color_enabled);
          ((BaseIconView) btnHint).setMultiplyColorResId(R.color.board_power_up_base_color_enabled);
        }
      } else {
        if (btnHint instanceof ImageButton) {
          ((ImageButton) btnHint).setImageResource(R.drawable.icon_suggestion_inactive);
        } else {
          ((BaseIconView) btnHint).setFillColorResId(R.color.board_power_up_fill_color_off);
          ((BaseIconView) btnHint).setMultiplyColorResId(R.color.board_power_up_base_color_disabled);
          ((BaseIconView) btnHint).setIconBackgroundColorResId(R.color.board_power_up_base_color_disabled);
        }
      }
    }
  };

  @Subscribe
  public void onAiFinishedObviousMoves(ObviousMovesEvent event) {
    if (event.sender instanceof AiPlayer && !isGameOver()) {

      if (AI_DEBUG) {
        Logger.d("obvious moves");
      }

    }
  }

  @Subscribe
  public void onTimerEvent(final TimerEvent e) {
    // Only events from the end-game timer count. Zero remaining ends the round with the
    // timer-ran-out popup; any other value refreshes the mm:ss text.
    if (e.sender instanceof EndGameTimer) {
      long remaining = e.getRemaining();
      Logger.d("remaining " + remaining + " " + this);
      if (remaining == 0) {
        finishGame(getResources().getString(R.string.pre_end_game_timer_ran_out), true);
      } else {
        updateCountDownText(remaining);
      }
    }
  }

  @Subscribe
  public void onCardsMoved(CardMovedEvent ev) {
    // Moves on the player's own board play the card sound. Opponent moves are passed to the
    // multi-opponent rules.
    if (ev.sender == game.getPlayerBoard()) {
      playSound("cards_shuffle_mono");
    } else {
      if (multiOpponentRules != null) {
        multiOpponentRules.onOpponentCardMoved();
      }
    }
  }

  /**
   * Formats the remaining milliseconds as minutes and leftover seconds. 125 000 ms gives 2 minutes
   * and 125 - 120 = 5 seconds, shown as "02:05".
   */
  private void updateCountDownText(long remaining) {
    if (isAdded()) {
      txtCountdown
          .setText(String
              .format(
                  Locale.US,
                  "%02d:%02d",
                  TimeUnit.MILLISECONDS.toMinutes(remaining),
                  TimeUnit.MILLISECONDS.toSeconds(remaining)
                      - TimeUnit.MINUTES
                      .toSeconds(TimeUnit.MILLISECONDS
                          .toMinutes(remaining))

              ));
    }
  }

  private void reloadSaleState() {
    // set the mega sale visibility based on saved values

    if (getNavManager().getMagicHelper().isSaleActive()) {
      // The remaining time is the sale end minus now, in milliseconds. The countdown writes mm:ss
      // into the mega sale button every second. When it ends, it hides the button and restores the
      // plus button's colours.
      long remainingSaleTime = getNavManager().getMagicHelper().getSaleEnd() - System.currentTimeMillis();
      btnMegaSale.setVisibility(View.VISIBLE);

      // make orange button a lighter color
      if (btnAddMagic instanceof ImageView) {
        btnAddMagic.setBackgroundResource(R.drawable.bg_button_plus_megasale);
      } else {
        ((BaseIconView) btnAddMagic).setMultiplyColorResId(R.color.board_power_up_magic_plus_mega_color);
        ((BaseIconView) btnAddMagic).setFillColorResId(R.color.board_power_up_fill_color_mega);
      }

      // Kept in saleCountDownTimer so that onDetach can cancel it.
      saleCountDownTimer = new CountDownTimer(remainingSaleTime, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          if (isAdded()) {
            // The text view is looked up on each tick and written only while the fragment is
            // attached.
            txtMegaSaleCountdown = (TextView) btnMegaSale.findViewById(R.id.tvMegaSaleCountdown);
            txtMegaSaleCountdown.setText(String.format(
                Locale.US,
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                    - TimeUnit.MINUTES
                    .toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(millisUntilFinished))

            ));
          }
        }

        @Override
        public void onFinish() {
          btnMegaSale.setVisibility(View.INVISIBLE);
          // restore the plus button look
          if (btnAddMagic instanceof ImageView) {
            btnAddMagic.setBackgroundResource(R.drawable.bg_button_addmagic_orange);
          } else {
            ((BaseIconView) btnAddMagic).setMultiplyColorResId(R.color.board_power_up_magic_plus_color);
            ((BaseIconView) btnAddMagic).setFillColorResId(R.color.board_power_up_magic_plus_color);
          }
        }
      };
      saleCountDownTimer.start();

    } else {
      btnMegaSale.setVisibility(View.GONE);
      if (btnAddMagic instanceof ImageView) {
        btnAddMagic.setBackgroundResource(R.drawable.bg_button_plus);
      } else {
        ((BaseIconView) btnAddMagic).setMultiplyColorResId(R.color.board_power_up_magic_plus_color);
        ((BaseIconView) btnAddMagic).setFillColorResId(R.color.board_power_up_fill_color_off);
      }

    }
  }

  /**
   * After a purchase, the cross-promo parameters are refreshed, if the navigation manager still
   * exists.
   */
  @Subscribe
  public void onBuyOccured(BuySuccessfulEvent e) {
    if (getNavManager() != null) {
      getNavManager().refreshXPromoParams();
    }

  }

  @Subscribe
  public void onUserDetailsChanged(UserDetailsChangedEvent e) {
    // Only profile changes sent by the social account helper trigger a re-render of the players.
    if (e.sender instanceof FacebookHelper) {
      renderPlayers();
    }
  }

  @Subscribe
  public void onMagicAmountChanged(MagicAmountChangedEvent e) {
    // Posted through the main-thread handler, so setupMagicButton touches views on the UI thread
    // whichever thread posted the event.
    handler.post(new Runnable() {
      @Override
      public void run() {
        setupMagicButton();
      }
    });

  }

  @Subscribe
  public void onPlayerStateChangedEvent(PlayerStateChangedEvent e) {
    // The stuck and stop states refresh the stuck labels on every knockout view; all other states
    // are ignored.
    switch (e.state) {
      case STATE_STUCK:
      case STATE_STOP:
        updateStuckLabels();
        break;
      default:
        break;
    }
  }

  @Subscribe
  public void onScoreChanged(ScoreChangedEvent ev) {
    // Ignored after the game ends, once the fragment is detached, or when the view is gone.
    if (isGameOver() || isDetached() || getView() == null) {
      return;
    }
    updateAllScores();
    if (ev.sender == game.getPlayerBoard()) {

      // Any score event from the player's board records the time, even one whose addedScore is
      // zero.
      mLastFoundationTime = game.getPlayDuration();

      View view = getView();
      // Gains of 1 and 2 drive the single-score and double-score FTUE bubbles, anchored at the
      // player's score text.
      if (ev.addedScore == 1) {
        view = playerViewAdapter.getView().findViewById(R.id.txtScore);
        consumeClick(view, R.id.ftueSingleScore, false);
      } else if (ev.addedScore == 2) {
        view = playerViewAdapter.getView().findViewById(R.id.txtScore);
        consumeClick(view, R.id.ftueDoubleScore, false);
      }
      if (ev.addedScore > 0) {
        playSound("cards_success_low_mono");
      }


    } else if (ev.addedScore > 0) {

      playSound("enemy_destination_mono");

    }
    // A persistent wiggle starts once, when HintHelper asks for magic and the button is visible.
    // In every other case it is cleared.
    if (hintHelper.shouldIndicateMagic() && containerMagicButton.getVisibility() == View.VISIBLE) {
      if (!animationHelper.hasPersistentAnimation(containerMagicButton)) {
        animationHelper.wiggleView(containerMagicButton, GameAnimator.IndicatorPersistent.DEFAULT);
      }
    } else {
      animationHelper.clearPersistentAnimation(containerMagicButton);
    }

    if (multiOpponentRules != null) {
      multiOpponentRules.onScoreChanged();
    }

    if (Config.isUiTablet(getNavManager())) {
    }
  }

  @Subscribe
  public void onDeckReset(DeckResetEvent r) {
    // When the player's deck reaches the minimum number of passes, the new-game button is shown.
    // It is never hidden again here.
    if (r.sender == playerBoard.getWorkingDeck()) {
      if (r.passes >= GameConfigHelper.getMinDeckPasses()) {
        updateNewGameButton(true);
      }
    }

  }

  @Subscribe
  public void onWorkingDeckEmpty(DeckEmptyEvent e) {
    // Requires both that the sender is the player's deck and that the deck really is empty.
    if (e.sender == playerBoard.getWorkingDeck() && playerBoard.getWorkingDeck().isEmpty()) {
      updateNewGameButton(true);
    }
  }

  @Subscribe
  public void onActionHistoryChange(ActionHistoryChangedEvent e) {
    // After any history change on the player board, undo and magic availability are refreshed and
    // the hint glow is recomputed on the next loop.
    if (e.sender == playerBoard) {
      setupUndoButton(playerBoard.canUndo());
      btnMagic.setEnabled(playerBoard.canUseMagic());
      handler.post(findHintRunnable);
    }
  }

  @Subscribe
  public void onLockBoard(LockBoardEvent ev) {
    // Lock requests from the game go straight to the navigation manager's touch blocking.
    setDisableTouchEvents(ev.lock);
  }

  @Subscribe
  public void onMegaSale(MegaSaleEvent e) {
    reloadSaleState();
  }

  private void renderPlayers() {
    btnFbConnect.setVisibility(player.isFacebookConnected() ? View.INVISIBLE : View.VISIBLE);

    // Views are mapped only once. Later calls, such as after a profile change, reuse them.
    if (playerViews.size() == 0) {
      mapPlayerViews();
    }

    if (btnFreeMagic != null) {
      btnFreeMagic.setVisibility(!player.isFacebookConnected() ? View.VISIBLE : View.INVISIBLE);
      // Spaces become line breaks so the label wraps; "Free Magic" becomes two lines.
      String editedString = btnFreeMagic.getText().toString().replaceAll(" ", "\n");
      btnFreeMagic.setText(editedString);
    }

    findViewById(R.id.txtPlayerName, TextView.class).setText(player.getName());

    // update the player views once the opponent profile is laid out
    final ViewTreeObserver observer = findViewById(R.id.containerSingleOpponentProfile).getViewTreeObserver();
    // Player views are updated after the opponent profile's next layout. The listener removes
    // itself so it runs only once.
    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          observer.removeOnGlobalLayoutListener(this);
        } else {
          observer.removeGlobalOnLayoutListener(this);
        }
        if (getView() != null) {
          updatePlayerViews();
        }
      }
    });

    if (game != null && game.getOpponentBoards() != null) {
      updateAllScores();
    }

  }

  private void updateAllScores() {
    for (PlayerViewAdapter playerViewAdapter : playerViews) {

      playerViewAdapter.updateScore();
      // On tablets, the player's ranking ribbon is also refreshed 200 ms later, using the current
      // opponent count.
      if (Config.isUiTablet(getNavManager())) {
        if (playerViewAdapter.getPlayer() instanceof User) {
          final PlayerViewAdapter pva = playerViewAdapter;
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // displays ranking for all opponents
              pva.updateUserRibbon(game.getOpponentBoards().size());
            }
          }, 200);
        }
      }
    }

  }

  private void updateStuckLabels() {
    for (PlayerViewAdapter playerViewAdapter : knockoutViews) {
      playerViewAdapter.updateStuck();
    }
  }

  /**
   * Called while no player views are mapped yet
   */
  private void mapPlayerViews() {
    // The count includes the player, so three opponents give 4.
    int playerCount = game.getOpponentBoards().size() + 1; // cardPlayer(1) +
    // opponents

    playerViewAdapter = PlayerViewAdapter.get(findViewById(R.id.containerPlayerProfile),
        game.getPlayerBoard(),
        findViewById(R.id.txtPlayerName, TextView.class), animationHelper, getNavManager()
            .getCountryHelper());
    playerViews.add(playerViewAdapter);
    int viewIndex = 0;
    // Multi-opponent rounds use the knockout slots. The player takes slot 0 at position 0, and
    // each opponent takes the next slot, with a position equal to that slot's index. Leftover
    // slots are hidden. The Assert fires when there are more opponents than slots.
    if (isMultipleOpponentsGame()) {

      knockout_ids = MultipleOpponentRules.OPPONENT_RES_IDS;

      // map cardPlayer to one of the ranking picture boxes
      PlayerViewAdapter userKnockoutView = PlayerViewAdapter.get(findViewById(knockout_ids[viewIndex++]),
          game.getPlayerBoard(), null, animationHelper, null);
      userKnockoutView.setPosition(0, playerCount);
      knockoutViews.add(userKnockoutView);
      playerViews.add(userKnockoutView);

      for (SolitaireBoard opponent : game.getOpponentBoards()) {
        Assert.True(viewIndex >= 0 && viewIndex < knockout_ids.length, "too many boards "
            + game.getOpponentBoards().size() + " for available views in xml index = " + viewIndex);
        PlayerViewAdapter opponentKnockoutView = PlayerViewAdapter.get(findViewById(knockout_ids[viewIndex++]),
            opponent, null, animationHelper, getNavManager().getCountryHelper());
        playerViews.add(opponentKnockoutView);
        knockoutViews.add(opponentKnockoutView);
        opponentKnockoutView.setPosition(viewIndex - 1, playerCount);
      }

      for (int i = viewIndex; i < knockout_ids.length; i++) {
        findViewById(knockout_ids[i]).setVisibility(View.GONE);
      }
      // round 2: hide the third rank banner and shrink the knockout container
      if (getRoundNumber() == 2) {

        View thirdRankBanner = findViewById(R.id.rankBanner3);
        if (thirdRankBanner != null) {
          thirdRankBanner.setVisibility(View.GONE);
        }

        // The knockout container's weight drops to three quarters and the filler's weight grows by
        // one; weights of 2 and 1 become 1.5 and 2.
        if (findViewById(R.id.containerKnockout) != null && findViewById(R.id.opponentsContainerSpaceFiller) != null) {
          ((LinearLayout.LayoutParams) findViewById(R.id.containerKnockout).getLayoutParams()).weight *= .75;
          ((LinearLayout.LayoutParams) findViewById(R.id.opponentsContainerSpaceFiller).getLayoutParams()).weight += 1;
        }
      }
      // Multi-opponent rounds hide the single-opponent foundation and profile and show the
      // knockout container.
      findViewById(R.id.containerSingleOpponentFoundation).setVisibility(View.GONE);
      findViewById(R.id.containerSingleOpponentProfile).setVisibility(View.GONE);
      findViewById(R.id.containerKnockout).setVisibility(View.VISIBLE);
    } else {

      // With a single opponent, the player's main adapter is also ranked, and the opponent gets
      // its own profile container at position 1.
      knockoutViews.add(playerViewAdapter);
      // in case of 1 opponent the cardPlayer and opponent don't have the same parent
      PlayerViewAdapter opponentPlayerView = PlayerViewAdapter.get(
          findViewById(R.id.containerSingleOpponentProfile),
          game.getOpponentBoards().get(0),
          findViewById(R.id.txtOpName, TextView.class), null, null);
      opponentPlayerView.setPosition(1, playerCount);
      playerViews.add(opponentPlayerView);
      knockoutViews.add(opponentPlayerView);
      // 1 opponent, hide the knockouts
      findViewById(R.id.containerSingleOpponentFoundation).setVisibility(View.VISIBLE);
      findViewById(R.id.containerSingleOpponentProfile).setVisibility(View.VISIBLE);
      findViewById(R.id.containerKnockout).setVisibility(View.GONE);

      findViewById(R.id.userProfileContainer).setBackgroundResource(R.drawable.player_holder_bottom);


      // The tablet tweak waits for layout because it uses measured heights.
      if (Config.isUiTablet(getNavManager())) {
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            if (getView() != null) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
              } else {
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
              }
              setupTabletLayoutSingleOpponent();
            }
          }
        });

      }
    }
  }

  private void setupFbConnectAndMegaSaleBtns() {
    // The top placement is used on wide screens or in landscape; it also sets the weight of the
    // buttons' parent to 2.
    final boolean topLayout = (isTopLayout() || Utils.isLandscape(getActivity()));
    if (topLayout) {
      if (findViewById(R.id.topConnectBtnsContainer) != null) {
        findViewById(R.id.topConnectBtnsContainer).setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) findViewById(R.id.connectBtnsParentContainer).getLayoutParams()).weight = 2;
      }
    } else {
      if (findViewById(R.id.bottomConnectBtnsContainer) != null)
        findViewById(R.id.bottomConnectBtnsContainer).setVisibility(View.VISIBLE);
    }

    View topContainer = findViewById(R.id.topConnectBtnsContainer);
    View bottomContainer = findViewById(R.id.bottomConnectBtnsContainer);

    // In a top layout the buttons come from the top container when it exists, otherwise from the
    // bottom one. Any other layout always uses the bottom container.
    btnMegaSale = topLayout ? topContainer != null ? topContainer.findViewById(R.id.btnMegaSale) : bottomContainer
        .findViewById(R.id.btnMegaSale) : bottomContainer.findViewById(R.id.btnMegaSale);
    btnFbConnect = topLayout ? topContainer != null ? topContainer.findViewById(R.id.btnFbConnect) : bottomContainer
        .findViewById(R.id.btnFbConnect) : bottomContainer.findViewById(R.id.btnFbConnect);
    btnFreeMagic = topLayout ? topContainer != null ? (TextView) topContainer.findViewById(R.id.btnFreeMagic)
        : (TextView) bottomContainer.findViewById(R.id.btnFreeMagic)
        : (TextView) bottomContainer.findViewById(R.id.btnFreeMagic);

    // Both the connect button and the free magic button lead to the social connect flow.
    btnFbConnect.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigationEvent(NavDef.Event.facebook_connect);
      }
    }));

    if (btnFreeMagic != null) {
      btnFreeMagic.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          navigationEvent(NavDef.Event.facebook_connect);
        }
      }));
    }

    btnMegaSale.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getNavManager().showMagicStore(false, isEndTimerRunning() && !game.isAnyOpponentStuck(),
            game.isAnyOpponentStuck());
        try {
          int magicAmount = getNavManager().getMagicHelper().getAvailableMagic();
          GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.mega_sale, btnMegaSale,
              magicAmount);
        } catch (Exception e) {
          AnalyticsHelper.logCrashlyticsException(e);
        }
      }
    }));
  }

  private boolean isTopLayout() {
    Configuration configuration = getNavManager().getResources().getConfiguration();
    // A width of 700 dp or more counts as a top layout; 720 dp gives true and 600 dp gives false.
    int smallestScreenWidthDp = configuration.screenWidthDp;
    final int MIN_WIDTH_DP = 700;
    return MIN_WIDTH_DP <= smallestScreenWidthDp;
  }

  /**
   * With a 400 px player container, the player box gets height 300 and a top margin of 100. The
   * opponent's score gets a top margin of 50, and the opponent box a bottom margin of -100, so it
   * overlaps the freed space.
   */
  private void setupTabletLayoutSingleOpponent() {

    final View playerParentContainer = findViewById(R.id.containerPlayerProfile);
    final View opponentContainer = findViewById(R.id.containerSingleOpponentProfile);

    final LinearLayout.LayoutParams lpUser = (LinearLayout.LayoutParams) playerParentContainer.getLayoutParams();
    lpUser.height = playerParentContainer.getHeight() - playerParentContainer.getHeight() / 4;
    lpUser.topMargin = playerParentContainer.getHeight() / 4;
    playerParentContainer.setLayoutParams(lpUser);
    playerParentContainer.findViewById(R.id.currentPlayerRank).setVisibility(View.GONE);


    LinearLayout.LayoutParams lpOppScore = (LinearLayout.LayoutParams) opponentContainer.findViewById(R.id.txtScore)
        .getLayoutParams();
    lpOppScore.topMargin = playerParentContainer.getHeight() / 8;


    AnimationUtils.getViewLocation(playerParentContainer, animationOverlay);
    AnimationUtils.getViewLocation(opponentContainer, animationOverlay);

    findViewById(R.id.containerSingleOpponentProfile).getHeight();

    final LinearLayout.LayoutParams lpOpponent = (LinearLayout.LayoutParams) opponentContainer.getLayoutParams();
    lpOpponent.bottomMargin = -playerParentContainer.getHeight() / 4;
    opponentContainer.setLayoutParams(lpOpponent);
  }

  private boolean isMultipleOpponentsGame() {
    return getNavManager().getCurrentTourney().getRoundOpponents().size() > 1;
  }

  protected void renderBoard() {
    SplitLayout container = (SplitLayout) findViewById(R.id.pileContainer);
    // Each container is cleared first, so rendering again does not duplicate pile views.
    container.removeAllViews();
    for (CardPile pile : game.getPlayerBoard().getPiles()) {
      final CardPileLayout pileLayout = createPileView(pile);

      // Tableau piles show the king placeholder and fill the full height, each with equal weight.
      BackgroundCardView bg = new BackgroundCardView(getActivity(), PileBackground.KING
          .getResId(getCardImageManager()));
      bg.setCardSizeRatio(getCardImageManager().getSizeRatio());
      pileLayout.setBackgroundView(bg);

      SplitLayout.LayoutParams lp = new SplitLayout.LayoutParams(0, SplitLayout.LayoutParams.MATCH_PARENT, 1);
      pileLayout.setLayoutParams(lp);

      container.addView(pileLayout);

    }

    SplitLayout foundationContainer = (SplitLayout) findViewById(R.id.foundationContainer);
    foundationContainer.removeAllViews();
    for (Foundation foundation : game.getPlayerBoard().getFoundations()) {
      final CardPileLayout pileLayout = createPileView(foundation);

      // Foundations use the ace placeholder for their index and a zero child offset, so their
      // cards stack exactly on top of each other.
      BackgroundCardView bg = new BackgroundCardView(getActivity(), foundationBackgroundRes[foundation
          .getFoundationIndex()]
          .getResId(getCardImageManager()));
      bg.setCardSizeRatio(getCardImageManager().getSizeRatio());
      pileLayout.setBackgroundView(bg);
      pileLayout.setChildrenOffset(0);

      SplitLayout.LayoutParams lp =
          new SplitLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
      pileLayout.setLayoutParams(lp);

      foundationContainer.addView(pileLayout);

    }

    SplitLayout opFoundationContainer = (SplitLayout) findViewById(R.id.opFoundationContainer);
    opFoundationContainer.removeAllViews();
    // Opponent foundations are drawn only in single-opponent rounds.
    if (!isMultipleOpponentsGame()) {
      renderSingleOpponent(game.getOpponentBoards().get(0), opFoundationContainer);
    }

    SplitLayout deckContainer = (SplitLayout) findViewById(R.id.deckContainer);
    deckContainer.removeAllViews();
    CardPileLayout faceUp = createPileView(game.getPlayerBoard().getWorkingDeck().getFaceUpContainer());
    // The reserved ids let showHint and the debug animation find the deck views with findViewById.
    faceUp.setId(R.id.deckFaceUpReservedId);

    CardPileLayout faceDown = createPileView(game.getPlayerBoard().getWorkingDeck().getFaceDownContainer());

    faceUp.setLayoutParams(new SplitLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    faceDown.setLayoutParams(new SplitLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

    BackgroundCardView bg = new BackgroundCardView(getActivity(), PileBackground.DECK_REFRESH
        .getResId(getCardImageManager()));
    bg.setCardSizeRatio(getCardImageManager().getSizeRatio());
    faceDown.setBackgroundView(bg);
    faceUp.setChildrenOffset(0);
    faceDown.setChildrenOffset(0);

    deckContainer.addView(faceUp);
    deckContainer.addView(faceDown);

    faceDown.setId(R.id.deckFaceDownReservedId);
    faceDown.setSoundEffectsEnabled(false);

    faceDown.setOnClickListener(new FtueOnClickListener(this, new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Taps on the face-down pile are ignored while a drag is in progress.
        if (activeAction == null) {
          playerBoard.getWorkingDeck().turnCard(true);
          playSound("cards_shuffle_mono");
        }
      }
    }));

    // Landscape margins apply only on tablets, when the tablet orientation or its override is on
    // and the device is in landscape.
    if (Config.isUiTablet(getActivity()) && (Config.isUiTabletOrientation(getActivity()) || Config
        .isUiTabletOrientationOverride(getActivity())) && Utils.isLandscape(getActivity())) {
      setLandscapeParams();
    }
  }

  private void renderSingleOpponent(SolitaireBoard board, SplitLayout opFoundationContainer) {

    for (Foundation foundation : board.getFoundations()) {
      final CardPileLayout pileLayout = createPileView(foundation);

      BackgroundCardView bg = new BackgroundCardView(getActivity(), foundationBackgroundRes[foundation
          .getFoundationIndex()]
          .getResId(getCardImageManager()));
      bg.setCardSizeRatio(getCardImageManager().getSizeRatio());
      pileLayout.setBackgroundView(bg);
      pileLayout.setChildrenOffset(0);

      SplitLayout.LayoutParams lp = new SplitLayout.LayoutParams(0,
          ViewGroup.LayoutParams.WRAP_CONTENT, 1);
      pileLayout.setLayoutParams(lp);

      opFoundationContainer.addView(pileLayout);

    }
  }

  private void setLandscapeParams() {
    int foundationPadding =
        (getActivity().getResources().getDimensionPixelSize(R.dimen.margin_game_normal)) * 2;

    int marginLateral =
        getActivity().getResources().getDimensionPixelSize(R.dimen.margin_game_medium);
    int portraitWidth = Utils.getPortraitWidthPixels(getActivity()) + Utils.getStatusBarHeight
        (getActivity());
    int portraitHeight = Utils.getPortraitHeightPixels(getActivity());
    ((FrameLayout.LayoutParams) findViewById(R.id.gameboardParentContainer).getLayoutParams()).setMargins
        (marginLateral, 0, marginLateral, 0);
    // Portrait width 1080 plus a 60 px status bar gives 1140, and with height 1920 the diff is
    // 780. With marginLateral 20, margin = (780 - 20) / 7 / 2 = 54 px on each side of every
    // column.
    float diff = portraitHeight - portraitWidth;
    float smallSlot = portraitWidth / 7;
    // spread the extra width over the 7 columns, on both sides of each card
    int margin = (int) ((diff - marginLateral) / 7 / 2);
    Logger.d("cardMargins " + margin);
    ((LinearLayout.LayoutParams) findViewById(R.id.knockoutParentContainer).getLayoutParams()).height = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());

    // Every child of the four rows gets the same side margins. The power-ups container then gains
    // half a margin on each side, and the pile row a full margin on each side.
    setParamsToChildren((SplitLayout) findViewById(R.id.pileContainer), margin, 0,
        ViewGroup.LayoutParams.MATCH_PARENT, 1);

    setParamsToChildren((SplitLayout) findViewById(R.id.foundationContainer), margin, 0,
        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    setParamsToChildren(
        (SplitLayout) findViewById(R.id.opFoundationContainer), margin, 0,
        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    setParamsToChildren((SplitLayout) findViewById(R.id.deckContainer), margin, 0,
        ViewGroup.LayoutParams.WRAP_CONTENT, 1);

    ((FrameLayout.LayoutParams) findViewById(R.id.powerupsParentContainer).getLayoutParams()).rightMargin += margin / 2;
    ((FrameLayout.LayoutParams) findViewById(R.id.powerupsParentContainer).getLayoutParams()).leftMargin += margin / 2;

    ((LinearLayout.LayoutParams) findViewById(R.id.pileContainer).getLayoutParams()).leftMargin += margin;
    ((LinearLayout.LayoutParams) findViewById(R.id.pileContainer).getLayoutParams()).rightMargin += margin;
  }

  /**
   * Builds new params from (height, without, weight) in that order, so the height argument fills
   * the width slot. Callers pass 0 with weight 1, which shares the row's width equally.
   */
  private void setParamsToChildren(SplitLayout foundationContainer, int margin, int height, int without,
                                   int weight) {
    for (int i = 0, N = foundationContainer.getChildCount(); i < N; i++) {
      SplitLayout.LayoutParams lpmMatch = new SplitLayout.LayoutParams(height, without, weight);
      lpmMatch.setMargins(margin, 0, margin, 0);
      foundationContainer.getChildAt(i).setLayoutParams(lpmMatch);
    }
  }

  /**
   * Every pile view gets the standard child offset, a right padding and this fragment as its card
   * view manager before its container is set.
   */
  private CardPileLayout createPileView(CardContainer pile) {
    CardPileLayout container = new CardPileLayout(getActivity());
    container.setChildrenOffset(getResources().getDimensionPixelSize(R.dimen.card_pile_child_offset));
    int pad = getResources().getDimensionPixelSize(R.dimen.card_pile_padding);
    container.setPadding(0, 0, pad, 0);
    container.setCardViewManager(this);
    container.setCardContainer(pile);
    return container;
  }

  private void initTouchListener() {
    // we want to be able to drop card anywhere on foundation or tableau, not
    // necessarily on the sections with
    // cards, so we need a custom onTouchListener
    cardTouchListener = new View.OnTouchListener() {
      private int prevTouchX;

      private int prevTouchY;

      private double touchStart;

      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Face-down cards, an open FTUE bubble or a detached fragment leave the touch unhandled.
        PlayingCardView card = (PlayingCardView) view;
        if (card.isFaceDown()) {
          return false;
        }

        else if (animationHelper.hasBubbleMessage()) {
          return false;
        }

        if (getActivity() == null) {
          return false;
        }

        // move the dragged cards to a pile layout in the animation overlay

        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // Touch-down is refused during another drag, on locked cards or containers, and on
            // cards in a foundation.
            if (activeAction != null) {
              Logger.d("action ongoing");
              return false;
            } else if (card.getCard().isLocked()
                || card.getCard().getCardContainer().isLocked()) {
              Logger.d("card  or container locked ");
              return false;
            } else if (card.getCard().getCardContainer() instanceof Foundation) {
              return false;
            }
            // The drag layout is placed over the touched card, in overlay coordinates.
            final CardPileLayout draggingPileLayout = createPileLayout(view);
            Card touchedCard = card.getCard();
            // If the FTUE consumes the touch on a non-empty container, a bubble is shown instead
            // of starting a drag.
            if (touchedCard.getCardContainer().getAllCards().size() > 0 && consumeClick(view, false)) {
              Logger.d("ftue ");
              return false;
            }
            // Takes the touched card together with the cards above it; an empty set refuses the
            // drag.
            CardSet cards = touchedCard.getCardContainer().takeCards(card.getCard());
            if (cards.size() == 0) {
              Logger.d("no cards ");
              return false;
            }
            // The origin container and the dragged cards stay locked for the whole drag, and the
            // transfer container is shown in the overlay.
            activeAction = PlayerAction.getDrag(touchedCard.getCardContainer(), cards);
            touchedCard.getCardContainer().setLocked(true);
            activeAction.getCards().setCardsLocked(true);
            draggingPileLayout.setCardContainer(activeAction.getTransferContainer());
            animationOverlay.addView(draggingPileLayout);

            // Raw screen coordinates and the start time are saved for later moves and for tap
            // detection.
            prevTouchX = (int) motionEvent.getRawX();
            prevTouchY = (int) motionEvent.getRawY();
            touchStart = System.currentTimeMillis();
            break;
          case MotionEvent.ACTION_MOVE:
            // Moves the dragged pile by the raw finger movement since the last event; going from x
            // 200 to x 230 adds 30 to leftMargin.
            final CardPileLayout dragging = activeAction.getTransferContainer().getView();
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dragging.getLayoutParams();
            params.leftMargin += (int) motionEvent.getRawX() - prevTouchX;
            params.topMargin += (int) motionEvent.getRawY() - prevTouchY;
            dragging.setLayoutParams(params);

            prevTouchX = (int) motionEvent.getRawX();
            prevTouchY = (int) motionEvent.getRawY();
            break;
          case MotionEvent.ACTION_CANCEL:
            // a cancelled gesture is handled like a release

          case MotionEvent.ACTION_UP:
            // a quick tap sends the cards to a fitting container, a drag drops them where released
            CardContainer target = null;
            // A release within the tap timeout counts as a tap and picks a fitting container
            // automatically. A longer press drops the cards at the last finger position.
            if (System.currentTimeMillis() - touchStart <= GameConfigHelper
                .getTapTimeout(ViewConfiguration.getTapTimeout())) {
              target = playerBoard.findFittingContainer(activeAction.getCards());
            } else {
              target = getContainerAtPoint(prevTouchX, prevTouchY);
            }

            undoLocked = true;
            // A null or locked target blocks the drop. Foundations are never blocked by this
            // check, but canAddCards still decides whether the cards fit.
            boolean blocked = target == null || target.isLocked() ? true : false;
            blocked = target instanceof Foundation ? false : blocked;

            if (!blocked && target.canAddCards(activeAction.getCards())) {
              CardSet cardSet = activeAction.getCards();
              target.setLocked(true);
              activeAction.setTargetContainer(target);
              Logger.d("Adding action " + activeAction);
              final CardContainer container = target;

              // The target stays locked during the move animation and is unlocked, together with
              // undo, in the callback. activeAction is cleared right away, so the next drag can
              // start.
              playerBoard.performActionAnimated(activeAction, new Runnable() {
                @Override
                public void run() {
                  container.setLocked(false);
                  undoLocked = false;
                  playSound("cards_shuffle_mono");
                }
              });
              activeAction = null;

            } else {
              // A rejected drop animates back, then reverts the action and unlocks the cards and
              // the origin before clearing activeAction.
              animationHelper.animateActionReverse(activeAction, new Runnable() {
                @Override
                public void run() {
                  activeAction.revertAction();
                  activeAction.getCards().setCardsLocked(false);
                  activeAction.getOriginContainer().setLocked(false);
                  activeAction = null;
                  undoLocked = false;
                }
              });
            }
            break;
        }
        // Returning true keeps the move and up events of this gesture coming to this listener.
        return true;
      }
    };
  }

  /**
   * Hit test in screen coordinates, checking foundations first and then piles. Returns the first
   * attached container that strictly contains the point, or null when none does.
   */
  private CardContainer getContainerAtPoint(int x, int y) {
    int[] xy = new int[2];
    List<CardContainer> all = new ArrayList<CardContainer>(playerBoard.getFoundations());
    all.addAll(playerBoard.getPiles());

    for (CardContainer container : all) {
      if (!container.isAttached()) {
        continue;
      }

      container.getView().getLocationOnScreen(xy);

      if (xy[0] < x && xy[1] < y
          && xy[0] + container.getView().getWidth() > x
          && xy[1] + container.getView().getHeight() > y) {
        return container;
      }
    }

    return null;
  }

  /**
   * Positions relative to the overlay: a card at window (300, 800) over an overlay at (0, 150)
   * gives margins 300 and 650. The width matches the original view. Pile views have their padding
   * and child offset copied; card views get the default offset and no padding.
   */
  @Override
  public CardPileLayout createPileLayout(View orig) {
    CardPileLayout pileLayout = new CardPileLayout(getActivity());
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(orig.getWidth(),
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.LEFT;

    int[] overlayPos = new int[2];
    animationOverlay.getLocationInWindow(overlayPos);
    int[] pos = new int[2];
    orig.getLocationInWindow(pos);

    lp.leftMargin = pos[0] - overlayPos[0];
    lp.topMargin = pos[1] - overlayPos[1];

    int padding = 0;
    if (orig instanceof CardPileLayout) {
      padding = getResources().getDimensionPixelSize(R.dimen.card_pile_padding);
    }

    pileLayout.setPadding(0, 0, padding, 0);

    pileLayout.setLayoutParams(lp);

    if (orig instanceof CardPileLayout) {
      pileLayout.setChildrenOffset(((CardPileLayout) orig).getChildrenOffset());
    } else {
      pileLayout.setChildrenOffset(getResources().getDimensionPixelSize(R.dimen.card_pile_child_offset));
    }
    return pileLayout;
  }

  /**
   * Each card view uses the shared touch listener and has this fragment as its manager.
   */
  @Override
  public PlayingCardView buildViewForCard(Card card) {
    PlayingCardView cardView = new PlayingCardView(getActivity());
    cardView.setCardViewManager(this);
    cardView.setOnTouchListener(cardTouchListener);
    cardView.setCard(card);

    return cardView;
  }

  @Override
  public CardImageManager getCardImageManager() {
    return cardImageManager;
  }

  @Override
  public void setDisableTouchEvents(boolean disable) {
    getNavManager().setDisableTouchEvents(disable);
  }

  @Override
  public void setTouchInterceptListener(View.OnTouchListener listener) {
    getNavManager().setTouchInterceptListener(listener);
  }

  /**
   * A null view is never consumed; any other view is checked under its own id.
   */
  @Override
  public boolean consumeClick(View view, boolean deck) {
    if (view == null) {
      return false;
    } else {
      int id = view.getId();
      return consumeClick(view, id, deck);
    }
  }

  /**
   * Card views map to a shared reserved id and reset its touch counter; cards on the face-up deck
   * also place the bubble below. Free magic clicks count as connect-button clicks. The result is
   * deck OR the helper's consume result; when true and an FTUE entity exists for the id, a bubble
   * is shown at the view.
   */
  public boolean consumeClick(final View view, int id, boolean deck) {
    if (getNavManager() == null || view == null || getNavManager().getmFtueBubbleHelper() == null) {
      return false;
    } else {

      if (view instanceof PlayingCardView) {
        id = R.id.anyCardViewReservedId;
        if (getNavManager().getmFtueBubbleHelper().getEntity(id) != null) {
          getNavManager().getmFtueBubbleHelper().getEntity(id).resetTouchCounter();
          PlayingCardView cardView = (PlayingCardView) view;
          if (cardView.getCard().getCardContainer() == playerBoard.getWorkingDeck().getFaceUpContainer()) {
            getNavManager().getmFtueBubbleHelper().getEntity(id).setDirection(FtueEntity.PositionType.BELOW,
                FtueEntity.PositionType.BELOW);
          }
        }
      }
      if (view.getId() == R.id.btnFreeMagic) {
        id = R.id.btnFbConnect;
      }
      deck |= getNavManager().getmFtueBubbleHelper().consumeClick(id);
      if (deck && getNavManager().getmFtueBubbleHelper().getEntity(id) != null) {

        animationHelper.showBubbleMessage(view, getNavManager().getmFtueBubbleHelper(), id);

      }

    }
    return deck;
  }

  @Debug.Action
  private void invalidatePlayerViews() {
    for (PlayerViewAdapter playerViewAdapter : playerViews) {
      playerViewAdapter.getView().invalidate();
    }
  }

  /**
   * renderPlayers also calls this after layout. Each adapter gets the player's social-connected
   * flag.
   */
  @Debug.Action
  private void updatePlayerViews() {
    for (PlayerViewAdapter playerViewAdapter : playerViews) {
      playerViewAdapter.updateView(player.isFacebookConnected());
    }
  }

  /**
   * Shows the games database log in an alert.
   */
  @Debug.Action
  private void logDB() {
    GamesDbHelper helper = new GamesDbHelper(getNavManager());
    Notifier.alert(getNavManager(), helper.log());
  }

  @Debug.Action
  private void cardSpeedTest() {
    GameAnimator.test(getNavManager());
  }

  @Debug.Action
  private void AiDebug() {
  }

  /**
   * Shows the name and value of both AiLevel final-estimate dimensions, one per line.
   */
  @Debug.Action
  public void displayDimensions() {

    StringBuilder b = new StringBuilder();
    b.append(AiLevel.MODIFIER_FINAL_ESTIMATE.name()).append(" : ").append(String.valueOf
        (AiLevel.MODIFIER_FINAL_ESTIMATE.get())).append("\n");
    b.append(AiLevel.FIXED_FINAL_ESTIMATE.name()).append(" : ").append(String.valueOf(AiLevel
        .FIXED_FINAL_ESTIMATE.get
            ())).append("\n");

    Notifier.alert(getNavManager(), b.toString());
  }

  public void setRoundNumber(int roundNumber) {
    this.roundNumber = roundNumber;
  }

  public int getRoundNumber() {
    return this.roundNumber;
  }

  public Shuffle getShuffle() {
    return shuffle;
  }

  @Debug.Action
  public void addMagic() {
    getNavManager().getMagicHelper().addTestMagic(100);
  }

  @Debug.Action
  public void showInviteFriends() {
    navigationEvent(NavDef.Event.invite_disconnect, NavDef.Event.invite_facebook_friends);
  }

  /**
   * Runs a play sequence for this shuffle at the app user's level and logs the result it reports.
   */
  @Debug.Action
  public void runPlaySequence() {
    new AiLevel(1).listAllTables();
    PlaySequence sequence = new PlaySequence(shuffle.getShuffle(), getNavManager().getAppUser().getLevel(), 100,
        new AsyncCallback<AiPlayTimingResult>() {
          @Override
          public void onFinish(AiPlayTimingResult sequence) {
            Logger.d(" results found " + sequence);
          }
        });
    sequence.start();
  }

  @Debug.Action
  public void testAnim() {
    animationHelper.shakeHorizontally(findViewById(R.id.deckFaceDownReservedId), null);
    animationHelper.animateViewOutside(containerMagicButton);
  }

  @Debug.Action
  public void testSingle() {
    getNavManager().getShuffleHelper().testSingle();
  }

  @Debug.Action
  public void testAllShuffles() {
    getNavManager().getShuffleHelper().test();
  }

  @Debug.Action
  public void finishGame() {
    finishGame(getResources().getString(R.string.pre_end_game_timer_ran_out), true);
  }

  @Debug.Action
  public void showPreEnd() {
    preEndStartAnimation("debug", true);
  }

  /**
   * Forces a narrow win: the player gets 8 base points against 7. The highest-scoring opponent's
   * score is fetched before the loop zeroes every opponent, and that board is then set to 7.
   */
  @Debug.Action
  public void finishGame_WIN() {

    game.getPlayerBoard().getScore().basePoints = 8;
    game.getPlayerBoard().getScore().bonusPoints = 0;
    game.getPlayerBoard().getScore().winBonus = 0;
    ActionScore score = game.getHighestScoringOpponentBoard().getScore();
    for (SolitaireBoard board : game.getOpponentBoards()) {
      board.getScore().basePoints = 0;
      board.getScore().bonusPoints = 0;
      board.getScore().winBonus = 0;
    }
    score.basePoints = 7;
    score.bonusPoints = 0;
    score.winBonus = 0;

    finishGame(getResources().getString(R.string.pre_end_game_all_players_got_stuck), true);
  }

  /**
   * Forces a 4K win: the player gets 52 base points, 52 bonus and a 50 win bonus, against 7 base
   * points for the top opponent.
   */
  @Debug.Action
  public void finishGame_WIN_4K() {
    game.getPlayerBoard().getScore().basePoints = 52;
    game.getPlayerBoard().getScore().bonusPoints = 52;
    game.getPlayerBoard().getScore().winBonus = 50;
    ActionScore score = game.getHighestScoringOpponentBoard().getScore();
    for (SolitaireBoard board : game.getOpponentBoards()) {
      board.getScore().basePoints = 0;
      board.getScore().bonusPoints = 0;
      board.getScore().winBonus = 0;
    }
    score.basePoints = 7;
    score.bonusPoints = 0;
    score.winBonus = 0;

    finishGame(getResources().getString(R.string.pre_end_game_you_sent_all_cards), true);
  }

  /**
   * Forces a loss: the player ends on 0 base points against 1 for the top opponent.
   */
  @Debug.Action
  public void finishGame_LOSE() {
    game.getPlayerBoard().getScore().basePoints = 0;
    game.getPlayerBoard().getScore().bonusPoints = 0;
    game.getPlayerBoard().getScore().winBonus = 0;
    ActionScore score = game.getHighestScoringOpponentBoard().getScore();
    for (SolitaireBoard board : game.getOpponentBoards()) {
      board.getScore().basePoints = 0;
      board.getScore().bonusPoints = 0;
      board.getScore().winBonus = 0;
    }
    score.basePoints = 1;
    score.bonusPoints = 0;
    score.winBonus = 0;
    finishGame(getResources()
        .getString(R.string.pre_end_game_opponent_sent_all_cards, "your opponent"), true);
  }

  @Debug.Action
  public void megaSale() {
    getNavManager().getMagicHelper().updateSale();
  }

  @Debug.Action
  public void salesJson() {
  }

  @Debug.Action
  public void showRequests() {
  }

  @Debug.Action
  public void showResponses() {
  }

  @Debug.Action
  public void salesInfo() {
  }

  @Debug.Action
  public void showDebugSaleBanner() {
    getNavManager().getSalesHelper().setDebug(true);
    getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper
        .NonPayerSale
        .Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
  }

  @Debug.Action
  public void showDebugSale() {
    getNavManager().getSalesHelper().setDebug(true);
    SaleInfo sale = getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper
        .NonPayerSale
        .Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
    getNavManager().showModalFragment(SalesFragment.get(SalesFragment.DisplayType
        .Debug,
        sale
    ));
  }

  @Debug.Action
  public void showSale1() {
    getNavManager().getSalesHelper().setDebug(false);
    SaleInfo sale = getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper
        .NonPayerSale
        .Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
    getNavManager().showModalFragment(new SalesFragment().setParams(SalesFragment.DisplayType
        .EndTourney, sale));
  }

  @Debug.Action
  public void showSale2() {
    getNavManager().getSalesHelper().setDebug(false);
    SaleInfo sale = getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper
        .NonPayerSale
        .Day16, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
    getNavManager().showModalFragment(new SalesFragment().setParams(SalesFragment.DisplayType
        .EndTourney, sale));
  }

  @Debug.Action
  public void showChurningOffer() {
    navigationEvent(NavDef.Event.churning_offer);
  }

  @Debug.Action
  public void showBuyIntentionSale() {
    navigationEvent(NavDef.Event.store_sale_buy_intention);
  }

  @Debug.Action
  public void makeNonPayer() {
    getNavManager().getMagicHelper().setUserBuyer(false);
    getNavManager().getMagicHelper().setUserDolphin(false);
  }

  @Debug.Action
  public void makeBuyer() {
    getNavManager().getMagicHelper().setUserBuyer(true);
  }

  @Debug.Action
  public void testFbSync() {
    MobileSyncHelper helper = new MobileSyncHelper(getNavManager().getMagicHelper());
    helper.makeMobileSyncRequest();
  }

  @Debug.Action
  private void showMainMenu() {
    getNavManager().showModalFragment(new MainMenuFragment());
  }

  @Debug.Action
  private void showWorldTourWinTournament() {
    getNavManager().showModalFragment(new WorldTourTourneyWinFragment());
  }

  @Debug.Action
  private void showChurning() {
    getNavManager().showModalFragment(new FragmentChurningOffer());
  }

  /**
   * Logs the date of the last purchase as day, month, year and time with time zone.
   */
  @Debug.Action
  private void lastPurchase() {
    PurchaseHistory history = PurchaseHistory.getInstance(getNavManager());
    PurchaseData history1 =
        history.getLastPurchase();
    Long date = history1.transactionDate;
    String formattedTime = TimeUtil.getFormattedTime(TimeUtil.msToSeconds(date));

    Date date1 = new Date(date);
    DateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm:ss zzz");
    String dateFormatted = formatter.format(date1);
    Logger.d("last purchase date " + dateFormatted);
  }
}
