/*
 * Builds a static navigation graph that decides which screens may appear and how flow signals move
 * between them. Each Event either names a fragment class to show or, with no fragment, acts as a
 * signal such as begin, finish, win or lose. The static block registers one Node per Event in
 * navMap. A node can carry an EventValidator, which decides whether the screen may be shown now,
 * and an EventHandler, which reacts to the signal at the head of a TransitionQueue and may post
 * more NavEvents to the NavManager. Configurable flows arrive as string arrays of Event names and
 * are turned into Event arrays by Event.fromArray.
 */
package com.solvavex.solitaire.navigation;

import android.os.Bundle;
import android.text.TextUtils;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.build.custom.dimension.StringArrayDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.behaviour.update.Nagging;
import com.solvavex.solitaire.churning_offers.FragmentChurningOffer;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.navigation.event.CooldownEventHandler;
import com.solvavex.solitaire.navigation.event.EventHandler;
import com.solvavex.solitaire.navigation.event.EventValidator;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.navigation.event.TourneyEventHandler;
import com.solvavex.solitaire.navigation.event.TourneyTreeValidator;
import com.solvavex.solitaire.social.facebook.FacebookInviteFriends;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.gameboard.GameFragment;
import com.solvavex.solitaire.ui.modals.CooldownFragment;
import com.solvavex.solitaire.ui.modals.CooldownOptionsFragment;
import com.solvavex.solitaire.ui.modals.FacebookConnectFragment;
import com.solvavex.solitaire.ui.modals.FaqFragment;
import com.solvavex.solitaire.ui.modals.FreeMagicFragment;
import com.solvavex.solitaire.ui.modals.InviteFriendsDisconnectedFragment;
import com.solvavex.solitaire.ui.modals.InviteFriendsFragment;
import com.solvavex.solitaire.ui.modals.InviteRewardFragment;
import com.solvavex.solitaire.ui.modals.LeaderboardApiFragment;
import com.solvavex.solitaire.ui.modals.LeaderboardResetFragment;
import com.solvavex.solitaire.ui.modals.LeaderboardResetWinnerFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreUpsellFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreZeroFragment;
import com.solvavex.solitaire.ui.modals.MainMenuFragment;
import com.solvavex.solitaire.ui.modals.NaggingFragment;
import com.solvavex.solitaire.ui.modals.SalesFragment;
import com.solvavex.solitaire.ui.modals.SalesFragmentBuyIntention;
import com.solvavex.solitaire.ui.modals.SettingsFragment;
import com.solvavex.solitaire.ui.modals.SharingFragment;
import com.solvavex.solitaire.ui.modals.StatsFragment;
import com.solvavex.solitaire.ui.modals.TourneyEndGameFragment;
import com.solvavex.solitaire.ui.modals.TourneyGameStartFragment;
import com.solvavex.solitaire.ui.modals.TourneyTutorialFragment;
import com.solvavex.solitaire.ui.modals.TourneyWinFragment;
import com.solvavex.solitaire.ui.modals.TutorialFragment;
import com.solvavex.solitaire.ui.modals.feedback.FeedbackFlowFeedback;
import com.solvavex.solitaire.ui.modals.feedback.FeedbackFlowLike;
import com.solvavex.solitaire.ui.modals.feedback.FeedbackFlowRate;
import com.solvavex.solitaire.worldtour.ui.fragment.WorldTourFragment;
import com.solvavex.solitaire.worldtour.ui.fragment.WorldTourTourneyWinFragment;
import com.solvavex.solitaire.worldtour.ui.fragment.WorldTourTutorialFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

public class NavDef {
  /**
   * Each flow dimension holds a string array of Event names that Event.fromArray turns into a
   * sequence. FLOW_ROUND_END is read by the end_game handler below to build the flow shown between
   * rounds.
   */
  public static final StringArrayDimension FLOW_TOURNEY_END_WIN = new StringArrayDimension(DimensionId.navigationFlow, DimensionDef.StringKey.tourneyEndFlowWin);
  public static final StringArrayDimension FLOW_TOURNEY_WT_END_WIN = new StringArrayDimension(DimensionId.navigationFlow, DimensionDef.StringKey.tourneyWTEndFlowWin);
  public static final StringArrayDimension FLOW_TOURNEY_FTUE_FIRST_GAME_END_WIN = new StringArrayDimension(DimensionId.navigationFlow, DimensionDef.StringKey.tourneyEndFlowWinFirstGame);
  public static final StringArrayDimension FLOW_TOURNEY_END_LOSE = new StringArrayDimension(DimensionId.navigationFlow, DimensionDef.StringKey.tourneyEndFlowLose);
  public static final StringArrayDimension FLOW_TOURNEY_FTUE_FIRST_GAME_END_LOSE = new StringArrayDimension(DimensionId.navigationFlow, DimensionDef.StringKey.tourneyEndFlowLoseFirstGame);
  public static final StringArrayDimension FLOW_ROUND_END = new StringArrayDimension(DimensionId.navigationFlow, DimensionDef.StringKey.gameEndFlow);
  public static final StringArrayDimension FLOW_TOURNEY_START = new StringArrayDimension(DimensionId.navigationFlow, DimensionDef.StringKey.tourneyStartFlow);
  public static final StringArrayDimension FLOW_TOURNEY_LOOP = new StringArrayDimension(DimensionId.navigationFlow, DimensionDef.StringKey.tourneyLoopFlow);
  /**
   * The validators compare this integer against the ordinal of the user's paying status. For
   * example, if the status ordinal is 2 and this value is 1, the start_free, cooldown and
   * cooldown_options checks treat the status as reached.
   */
  public static final IntegerDimension COOLDOWN_WINNERS_PAYING_STATUS = new IntegerDimension(DimensionId.cooldown_winners, DimensionDef.IntegerKey.payingStatus);
  /**
   * The ad and tourney-start switches below are compared against
   * DimensionDef.FeatureIntegerValue.TRUE.ordinal(), so any other integer leaves the matching ad
   * node invalid.
   */
  public static final IntegerDimension VIDEO_AD_ON_TOURNEY_WIN = new IntegerDimension(DimensionId.cooldown_winners, DimensionDef.IntegerKey.video_ad_win);
  public static final IntegerDimension VIDEO_AD_ON_TOURNEY_LOSE = new IntegerDimension(DimensionId.cooldown_winners, DimensionDef.IntegerKey.video_ad_lose);
  public static final IntegerDimension VIDEO_AD_START_TOURNEY = new IntegerDimension(DimensionId.cooldown_winners, DimensionDef.IntegerKey.start_tourney_on_video_completion);

  /**
   * Maps Event.name() to its Node; it is shared and mutable for the whole process. It must be
   * declared above the static block, because static initialisers run in text order and the block
   * writes into this map.
   */
  public static final HashMap<String, Node> navMap = new HashMap<String, Node>();

  public static void addNode(Event current, EventValidator validator) {
    addNode(current, validator, null);
  }

  public static void addNode(Event current, EventHandler handler) {
    addNode(current, null, handler);
  }

  /**
   * Registers a node for a single event, with either argument allowed to be null. A later call for
   * the same event replaces the earlier node, because HashMap.put overwrites by key.
   */
  public static void addNode(Event current, EventValidator validator, EventHandler handler) {
    // The node wraps a one-element event array and a null Event[][], so every node registered here
    // covers exactly one event.
    Node node = new Node(new Event[] {
        current
    }, (Event[][]) null);

    if (handler != null) {
      node.addEventHandler(handler);
    }

    if (validator != null) {
      node.addValidator(validator);
    }

    // The key is the enum name, so getNode finds the node by the same string.
    navMap.put(current.name(), node);
  }

  /**
   * Returns null for any event that never got a node, such as app_exit or settings, so callers
   * must handle a missing node.
   */
  public static Node getNode(Event t) {
    return navMap.get(t.name());
  }

  static {
    // Each registration below pairs an Event with its validator, its handler or both, and the
    // handlers dispatch on transition.peek(), the signal at the head of the queue.
    addNode(Event.root, new TourneyEventHandler() {

      public boolean onEvent(TransitionQueue transition, NavManager navManager) {
        boolean valid = true;

        switch (transition.peek()) {
          // On begin the world-tour selection is reset to -1. On a first run, a new navigation
          // event is raised that plays the tutorial and then tourney_start.
          case begin:
            navManager.mainActivity.setWorldTour(-1);
            if (StatsHelper.isFirstRun(navManager.mainActivity)) {
              TransitionQueue tutorialTransition = new TransitionQueue(Event.tutorial, Event.tourney_start);

              NavEvent event = new NavEvent(this, tutorialTransition);
              navManager.onNavigationEvent(event);
            } else {
              // Returning false for begin on later runs tells the navigator that root's own begin
              // handling produced nothing, so the plain menu path is taken.
              valid = false;
            }

            break;

          default:
            // Every signal other than begin falls back to the shared tourney handling in
            // TourneyEventHandler.
            valid = super.onEvent(transition, navManager);
        }

        return valid;
      }
    });
    // Shown only when the leaderboard API feature is off; leaderboard and leaderboard_update below
    // need that flag on, so the two screens exclude each other.
    addNode(Event.tourney_win, new EventValidator() {

      public boolean valid(NavManager navManager) {
        return !Config.enabled(FeatureDef.FT_LEADERBOAR_API, navManager.mainActivity);
      }
    });

    addNode(Event.tutorial, new TourneyEventHandler() {

      public boolean onEvent(TransitionQueue transition, NavManager navManager) {
        boolean valid = true;
        switch (transition.peek()) {
          case begin:
            // The first-launch version is recorded only on a first run, and begin stays valid on
            // every run.
            if (StatsHelper.isFirstRun(navManager.mainActivity)) {
              StatsHelper.setFirstLaunchVersion(navManager.mainActivity);
            }
            
            break;
          default:
            valid = super.onEvent(transition, navManager);
            break;
        }
        
        return valid;
      }
    });
    addNode(Event.tutorial_tourney, new EventValidator() {

      public boolean valid(NavManager navManager) {
        
        int step =  navManager.mainActivity.getFtueStepHelper().getStep();
        
        Logger.d("step = " + step);
        // Shown only at FTUE step 3 and only while the tourney slides flag is unset. For example,
        // step 3 with slides unset gives true, while step 4 or slides already set gives false.
        return ((step == 3)
            && !navManager.mainActivity.getTourneyHelper().isTourneySlides());
      }
    }, new TourneyEventHandler() {

      public boolean onEvent(TransitionQueue transition, NavManager navManager) {
        boolean valid = true;

        switch (transition.peek()) {
          case begin:
            // Setting the slides flag on begin makes the validator above fail from then on, so
            // this tutorial appears at most once while the flag persists.
            navManager.mainActivity.getTourneyHelper().setTourneySlides(true);
            break;

          default:
            valid = super.onEvent(transition, navManager);
        }

        return valid;
      }
    });

    addNode(Event.store_sale, new EventValidator() {

      public boolean valid(NavManager navManager) {
        boolean isBuyer = MagicHelper.isUserBuyer(navManager.mainActivity);

        // The sale that is looked up depends on whether the user has bought before, and checkSale
        // on the main activity decides whether that sale may be shown.
        return navManager.mainActivity.checkSale(navManager.mainActivity.getSalesHelper().getCurrentSale(isBuyer));
      }
    });

    addNode(Event.store_upsell, new EventValidator() {

      public boolean valid(NavManager navManager) {
        // The upsell is allowed when there is no current tourney, or when a game in it has already
        // started.
        return navManager.mainActivity.getCurrentTourney() == null || navManager.mainActivity.isGameStarted();
      }
    });
    
    addNode(Event.churning_offer, new EventValidator() {

      public boolean valid(NavManager navManager) {
        // The feature flag is checked first, so when it is off, neither the buyer lookup nor the
        // churning-offer check runs.
        if (!Config.enabled(FeatureDef.FT_ENABLE_CHURNING_OFFER)) {
          return false;
        }
        
        boolean isBuyer = MagicHelper.isUserBuyer(navManager.mainActivity);
        
        return navManager.mainActivity.checkChurningOffer(isBuyer);
      }
    });

    addNode(Event.store_zerom, new EventValidator() {

      public boolean valid(NavManager navManager) {
        // Needs the zero-magic offer flag and a magic balance of exactly 0. A balance of 5 fails
        // the check even with the flag on.
        return Config.enabled(FeatureDef.FT_OFFER_ZERO_M, navManager.mainActivity)
            && navManager.mainActivity.getMagicHelper().getAvailableMagic() == 0;
      }
    });

    addNode(Event.free_magic_daily, new EventValidator() {

      public boolean valid(NavManager navManager) {
        return MagicHelper.isFreeMagicAvailable(navManager.mainActivity);
      }
    });

    addNode(Event.free_magic_invite, new EventValidator() {

      public boolean valid(NavManager navManager) {
        // Needs the invite reward feature and at least one pending invite reward.
        return Config.enabled(FeatureDef.FT_INVITE_FRIENDS_REWARD)
            && MagicHelper.getPendingRewardInvite(navManager.mainActivity) > 0;
      }
    });
    
    addNode(Event.invite_disconnect, new EventValidator() {

      public boolean valid(NavManager navManager) {
        // Offline, neither invite screen is offered, because this node and invite_facebook_friends
        // share this first test.
        if (!ConnectivityUtils.hasNetworkConnection(navManager.mainActivity)) {
          return false;
        }
        
        boolean isTourneyWon = navManager.mainActivity.getTourneyHelper().isTourneyWon();
        // Valid only when app invites cannot be shown, the invite screen is enabled for this
        // tourney outcome, and Facebook permissions are missing. With a network connection this is
        // the exact complement of the enabled-with-permissions branch of invite_facebook_friends,
        // so at most one of the two is valid.
        return (!FacebookInviteFriends.canShowAppInvites(navManager.mainActivity) && InviteFriendsFragment.isEnabled(isTourneyWon) && !FacebookInviteFriends
            .hasPermissions(navManager.mainActivity))
            ;
      }
    });

    addNode(Event.invite_facebook_friends, new EventValidator() {
      public boolean valid(NavManager navManager) {
        if (!ConnectivityUtils.hasNetworkConnection(navManager.mainActivity)) {
          return false;
        }

        boolean result;
        // If app invites can be shown, the invite screen is valid without checking the tourney
        // outcome or permissions.
        if (FacebookInviteFriends.canShowAppInvites(navManager.mainActivity)) {
          result = true;
        } else {
          boolean isTourneyWon = navManager.mainActivity.getTourneyHelper().isTourneyWon();

          result = InviteFriendsFragment.isEnabled(isTourneyWon) && FacebookInviteFriends.hasPermissions(navManager.mainActivity);
        }

        return result;
      }
    });

    addNode(Event.start_free, new EventValidator() {

      public boolean valid(NavManager navManager) {
        boolean isTourneyWon = navManager.mainActivity.getTourneyHelper().isTourneyWon();
        // The same three inputs feed start_free, cooldown and cooldown_options. For example, with
        // the tourney not won, the result is simply whether a tourney is available.
        boolean expired = MagicHelper.getStatus(navManager.mainActivity).ordinal() >= COOLDOWN_WINNERS_PAYING_STATUS.get();
        
        boolean isTourneyAvailable = navManager.mainActivity.getTourneyHelper().isTourneyAvailable();
        Logger.d("isTourneyAvailable " + isTourneyAvailable + " isTourneyWon " + isTourneyWon + " payingStatusCheck " + expired);
       
        // A won tourney depends only on the paying-status comparison. For example, won with a
        // status ordinal at or above the configured value gives true, and won with a lower ordinal
        // gives false.
        return isTourneyWon ? expired : isTourneyAvailable;
      }
    }, new CooldownEventHandler() {

      public boolean onEvent(TransitionQueue transition, NavManager navManager) {
        boolean valid = true;

        switch (transition.peek()) {
          case finish:
            // Finishing the free start reinitialises the NavManager instead of using the cooldown
            // handling, and the result stays valid.
            navManager.init();

            break;

          default:
            valid = super.onEvent(transition, navManager);

        }

        return valid;
      }
    });

    addNode(Event.cooldown, new EventValidator() {

      public boolean valid(NavManager navManager) {

        boolean isTourneyWon = navManager.mainActivity.getTourneyHelper().isTourneyWon();
        boolean expired = MagicHelper.getStatus(navManager.mainActivity).ordinal() >= COOLDOWN_WINNERS_PAYING_STATUS.get();

        boolean isTourneyAvailable = navManager.mainActivity.getTourneyHelper().isTourneyAvailable();
        Logger.d("isTourneyAvailable " + isTourneyAvailable + " isTourneyWon " + isTourneyWon + " payingStatusCheck " + expired);

        // Worked cases: not available and not won gives true; not available, won and below the
        // status threshold gives true; not available, won and at the threshold gives false;
        // available always gives false.
        boolean result =  (!isTourneyAvailable && (!expired || !isTourneyWon));
        
        Logger.d("returning " + result);
        return result;
      }
    }, new CooldownEventHandler());

    addNode(Event.cooldown_options, new EventValidator() {

      public boolean valid(NavManager navManager) {
        boolean isTourneyWon = navManager.mainActivity.getTourneyHelper().isTourneyWon();
        boolean expired = MagicHelper.getStatus(navManager.mainActivity).ordinal() >= COOLDOWN_WINNERS_PAYING_STATUS.get();

        boolean isTourneyAvailable = navManager.mainActivity.getTourneyHelper().isTourneyAvailable();
        Logger.d("isTourneyAvailable " + isTourneyAvailable + " isTourneyWon " + isTourneyWon + " payingStatusCheck " + expired);

        // Not available, won and below the threshold makes this true, and cooldown above is also
        // true for the same inputs, so both cooldown screens can pass their checks together.
        boolean result =  (!isTourneyAvailable && isTourneyWon && !expired);
        
        Logger.d("returning " + result);
        return result;
      }
    }, new CooldownEventHandler());

    addNode(Event.tourney_tree, new TourneyTreeValidator());

    addNode(Event.feedback_flow_like, new EventValidator() {

      public boolean valid(NavManager navManager) {
        return Config.enabled(FeatureDef.FT_FEEDBACK_FLOW) && navManager.mainActivity.getTourneyHelper().isTourneyWon()
            && StatsHelper.shouldShowFeedbackFlow(navManager.mainActivity);
      }
    });

    addNode(Event.stats, new TourneyEventHandler() {

      public boolean onEvent(TransitionQueue transition, NavManager navManager) {
        boolean valid = true;

        // Only begin is handled here. The analytics label is cooldown when a cooldown or
        // start_free screen is already on the navigation stack, and settings otherwise.
        if (transition.peek() == Event.begin) {
          if (navManager.getStack().contains(Event.cooldown) || navManager.getStack().contains(Event.start_free)) {
            GoogleAnalyticsHandler.trackStats(EventDefinitions.LabelLeaderboard.cooldown);
          } else {
            GoogleAnalyticsHandler.trackStats(EventDefinitions.LabelLeaderboard.settings);
          }
        } else {
          valid = super.onEvent(transition, navManager);
        }

        return valid;
      }
    });

    addNode(Event.leaderboard, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        return Config.enabled(FeatureDef.FT_LEADERBOAR_API, navManager.mainActivity);
      }
    }, new TourneyEventHandler() {

      public boolean onEvent(TransitionQueue transition, NavManager navManager) {
        boolean valid = true;

        if (transition.peek() == Event.begin) {
          // The Facebook connection state is captured once and sent with the same
          // cooldown-or-settings label choice that stats uses.
          EventDefinitions.FacebookStatus facebookStatus = navManager.mainActivity.getAppUser().isFacebookConnected() ? EventDefinitions.FacebookStatus.logged_in
              : EventDefinitions.FacebookStatus.disconnected;
          if (navManager.getStack().contains(Event.cooldown) || navManager.getStack().contains(Event.start_free)) {
            GoogleAnalyticsHandler.trackLeaderboard(EventDefinitions.LabelLeaderboard.cooldown, facebookStatus);
          } else {
            GoogleAnalyticsHandler.trackLeaderboard(EventDefinitions.LabelLeaderboard.settings, facebookStatus);
          }
        } else {
          valid = super.onEvent(transition, navManager);
        }

        return valid;
      }
    });

    addNode(Event.leaderboard_update, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        // leaderboard_update shares its fragment with leaderboard but carries the update arguments
        // set on its Event constant.
        return Config.enabled(FeatureDef.FT_LEADERBOAR_API, navManager.mainActivity);
      }
    });

    addNode(Event.game, new TourneyEventHandler() {

      @Override
      public boolean onEvent(TransitionQueue transition, NavManager navManager) {
        boolean valid = true;
        switch (transition.peek()) {

          // finish is answered as valid here without reaching the parent handler, so game
          // completion is routed through other nodes such as end_game.
          case finish: {
          } break;
          // A forfeit removes the game screen first and then posts tourney_forfeit, so the next
          // flow does not run on top of the board.
          case forfeit: {
            // lose event
            navManager.mainActivity.clear(Event.game);
            navManager.post(new NavEvent(this, Event.tourney_forfeit));
          } break;

          default: {
            valid = super.onEvent(transition, navManager);
          } break;

        }
        return valid;
      }

    });

    addNode(Event.end_game, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        // The end-of-game screen is shown only when a game result is already present.
        return navManager.mainActivity.getGameResult() != null;
      }
    }, new TourneyEventHandler() {

      public boolean onEvent(TransitionQueue transition, NavManager navManager) {
        boolean valid = true;
        if (transition.peek() == Event.begin) {
          navManager.mainActivity.clear(Event.game);
          navManager.mainActivity.onGameEnded();
        } else if (transition.peek() == Event.win || transition.peek() == Event.lose) {
          // win and lose both read the current tourney, which is assumed non-null whenever a
          // result reaches this node.
          int currentRound = navManager.mainActivity.getCurrentTourney().getRound();
          NavEvent event;
          // A win before the last round first queues the configured round-end flow, built with
          // setEventParams from the win flag and the round. For example, winning round 1 of 3
          // takes this branch, while a loss or a win in round 3 of 3 starts from an empty
          // NavEvent.
          if (transition.peek() == Event.win && currentRound < navManager.mainActivity.getCurrentTourney().getMaxRound()) {

            event = new NavEvent(this, setEventParams(Event.fromArray(FLOW_ROUND_END.getArray()),
                transition.peek() == Event.win, currentRound));
            
          } else{
            event = new NavEvent(this);
          }
          // setupNextRound is only called after a win, because the && stops on a loss. If it
          // returns true, the tourney tree and then a new game are appended; otherwise, including
          // every loss, tourney_finish is appended and the event is posted.
          if (transition.peek() == Event.win && navManager.mainActivity.getCurrentTourney().setupNextRound()) {
            event.add(Event.tourney_tree, Event.game);
            navManager.post(event);
          } else {
            event.add(Event.tourney_finish);
            navManager.post(event);
          }


        } else {
          valid = super.onEvent(transition, navManager);
        }
        return valid;
      }
    });

    addNode(Event.nagging, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        // The two nagging nodes share one check and differ only in the flag passed to
        // canShowNagging, which matches the nagging_counter constant being built with
        // NaggingFragment.get(true).
        return Nagging.get(navManager.mainActivity).canShowNagging(false);
      }
    });

    addNode(Event.nagging_counter, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        return Nagging.get(navManager.mainActivity).canShowNagging(true);
      }
    });

    addNode(Event.share, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        return Config.enabled(FeatureDef.FT_NAVIGATION_SHARE_SCREEN, navManager.mainActivity);
      }
    });

    addNode(Event.round_1_ad, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        // Each round-ad node passes only in its own round, so round 1 gives round_1_ad and round 2
        // gives round_2_ad.
        return navManager.mainActivity.getCurrentGameRound() == 1;
      }
    });

    addNode(Event.round_2_ad, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        return navManager.mainActivity.getCurrentGameRound() == 2;
      }
    });

    addNode(Event.tourney_win_ad, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        // The tourney win and lose ad nodes always pass their own check.
        return true;
      }
    });

    addNode(Event.tourney_lose_ad, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        return true;
      }
    });


    addNode(Event.video_ad_win, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        // A win video ad needs four things: a non-payer user, the cooldown paying-status value
        // equal to the non_payer ordinal, a won tourney, and the win-ad switch set to TRUE.
        boolean nonPayer = MagicHelper.getStatus(navManager.mainActivity).equals(EventDefinitions.PayingStatus.non_payer);
        boolean cooldownWinnersDisabledForNP = COOLDOWN_WINNERS_PAYING_STATUS.get() == EventDefinitions.PayingStatus.non_payer.ordinal();
        boolean isWin = navManager.mainActivity.getTourneyHelper().isTourneyWon();
        Logger.d("nonPayer " + nonPayer + " cooldownWinnersDisabledForNP " + cooldownWinnersDisabledForNP + " " + isWin);
        return isWin && nonPayer && cooldownWinnersDisabledForNP && VIDEO_AD_ON_TOURNEY_WIN.get() == DimensionDef.FeatureIntegerValue.TRUE.ordinal();
      }
    });
    addNode(Event.video_ad_lose, new EventValidator() {

      @Override
      public boolean valid(NavManager navManager) {
        boolean nonPayer = MagicHelper.getStatus(navManager.mainActivity).equals(EventDefinitions.PayingStatus.non_payer);
        boolean cooldownWinnersDisabledForNP = COOLDOWN_WINNERS_PAYING_STATUS.get() == EventDefinitions.PayingStatus.non_payer.ordinal();
        boolean isWin = navManager.mainActivity.getTourneyHelper().isTourneyWon();
        Logger.d("nonPayer " + nonPayer + " cooldownWinnersDisabledForNP " + cooldownWinnersDisabledForNP + " " + isWin);
        // This mirrors the win check except that the tourney must not be won, so for the same user
        // and configuration at most one of the two video-ad nodes passes.
        return !isWin && nonPayer && cooldownWinnersDisabledForNP && VIDEO_AD_ON_TOURNEY_LOSE.get() == DimensionDef.FeatureIntegerValue.TRUE.ordinal();
      }
    });

    // The world-tour map uses the plain tourney handling with no validator, and its Event
    // arguments are changed by the world-tour tutorial below.
    addNode(Event.standard_map_wt, new TourneyEventHandler());

    addNode(Event.tutorial_world_tour, new TourneyEventHandler() {

      public boolean onEvent(TransitionQueue transition, NavManager navManager) {
        boolean valid = true;

        switch (transition.peek()) {
          // After a first world-tour run the tutorial is marked as seen. Otherwise this handler
          // calls itself with a finish transition, and begin returns false so the tutorial screen
          // is skipped.
          case begin:
            if (StatsHelper.isWorldTourFirstRun(navManager.mainActivity)) {
              StatsHelper.setWorldTourTutorialSeen(navManager.mainActivity);
            } else {
              onEvent(new TransitionQueue(Event.finish), navManager);
              valid = false;
            }

            break;

          case finish:
            // Finish sets animation arguments on the shared standard_map_wt constant and then
            // falls through into the default branch. The parent handler therefore still runs, on
            // both the normal finish and the skipped-tutorial path.
            Event.standard_map_wt.setArgs(BaseFragment.getAnimationArgs(true));

          default:
            valid = super.onEvent(transition, navManager);
        }

        return valid;
      }
    });
    addNode(Event.tourney_win_wt, new EventValidator() {

      public boolean valid(NavManager navManager) {
        // The world-tour win screen is shown only when the tourney was won.
        return (navManager.mainActivity.getTourneyHelper().isTourneyWon());
      }
    });

    addNode(Event.facebook_connect, new TourneyEventHandler());


  }
  

  /**
   * Constants built with a fragment class are screens; the others are pure signals, for which
   * isEvent returns true. Constants are singletons, so arguments set on one are seen by every
   * later use of that constant.
   */
  public static enum Event {

    root(MainMenuFragment.class),
    app_exit,
    app_return,
    begin,
    finish,
    win,
    lose,
    forfeit,
    magic_purchase,
    tourney_flow,
    tourney_flow_wt,
    tourney_start,
    tourney_finish,
    tourney_forfeit,
    video_ad_win,
    video_ad_lose,
    round_1_ad,
    round_2_ad,
    tourney_win_ad,
    tourney_lose_ad,

    /**
     * cooldown and cooldown_options show the same fragment, and their nodes above decide which one
     * applies.
     */
    cooldown(CooldownFragment.class),
    cooldown_options(CooldownFragment.class),
    start_free(CooldownOptionsFragment.class),
    settings(SettingsFragment.class),
    tourney_tree(TourneyGameStartFragment.class),
    game(GameFragment.class), // Main game entry point
    end_game(TourneyEndGameFragment.class), // displays win or lose, exits
    share(SharingFragment.class),
    leaderboard(LeaderboardApiFragment.class),
    leaderboard_update(LeaderboardApiFragment.class, LeaderboardApiFragment.getArgs(true)),
    leaderboard_reset(LeaderboardResetFragment.class),
    leaderboard_winner(LeaderboardResetWinnerFragment.class),
    stats(StatsFragment.class),
    invite_facebook_friends(InviteFriendsFragment.class),
    invite_disconnect(InviteFriendsDisconnectedFragment.class),
    faq(FaqFragment.class),
    store(MagicStoreFragment.class), // interface for requesting purchase of magic
    store_zerom(MagicStoreZeroFragment.class), // served when the user has no magic
    store_upsell(MagicStoreUpsellFragment.class),
    store_sale_buy_intention(SalesFragmentBuyIntention.class),
    churning_offer(FragmentChurningOffer.class),
    store_sale(SalesFragment.class), // sale upsell
    nagging(NaggingFragment.class),
    nagging_counter(NaggingFragment.class, NaggingFragment.get(true)),
    tourney_win(TourneyWinFragment.class),
    tourney_win_wt(WorldTourTourneyWinFragment.class),
    tutorial(TutorialFragment.class), // first game tutorial
    tutorial_tourney(TourneyTutorialFragment.class),
    tutorial_world_tour(WorldTourTutorialFragment.class, WorldTourTutorialFragment.getAnimationArgs(true)),
    facebook_connect(FacebookConnectFragment.class),
    free_magic_daily(FreeMagicFragment.class),
    free_magic_invite(InviteRewardFragment.class),
    feedback_flow_like(FeedbackFlowLike.class),
    feedback_flow_rate(FeedbackFlowRate.class),
    feedback_flow_feedback(FeedbackFlowFeedback.class),
    standard_map_wt(WorldTourFragment.class);

    /**
     * Fragment arguments are held on the enum constant itself and can be replaced at any time
     * through setArgs.
     */
    Bundle bundle;
    Class<? extends BaseFragment> mFragmentClass;

    /**
     * Used by constants that start with preset fragment arguments, such as leaderboard_update and
     * nagging_counter.
     */
    private Event(Class<? extends BaseFragment> cl, Bundle bundle) {
      this(cl);
      setArgs(bundle);
    }

    private Event(Class<? extends BaseFragment> cl) {
      mFragmentClass = cl;
    }

    private Event() {}

    public Event setArgs(Bundle bundle) {
      // Returns this so a caller can set the arguments and pass the constant on in one expression.
      this.bundle = bundle;
      return this;
    }

    public Bundle getArgs() {
      return bundle;
    }

    public Class<? extends BaseFragment> getFragmentClass() {
      return mFragmentClass;
    }

    /**
     * Signal-only constants have no fragment class, so this returns true for them and false for
     * every screen.
     */
    public boolean isEvent() {
      return getFragmentClass() == null;
    }

    /**
     * Converts configured names to Events: a null input returns null, and an empty array returns
     * an empty array.
     */
    public static Event[] fromArray(String[] flowNames) {
      Event[] flowEvents = null;
      if (flowNames == null) {
        flowEvents = null;
      } else {
        List<Event> _flow = new ArrayList<Event>();
        String name;
        try {
          for (int i = 0; i < flowNames.length; i++) {
            // Names are trimmed and blank entries are skipped. For example, {" tourney_tree ", "",
            // "game"} yields [tourney_tree, game].
            name = flowNames[i].trim();
            if (!TextUtils.isEmpty(name)) {
              _flow.add(Event.valueOf(name));
            }
          }
          // The result is assigned only after the whole loop succeeds, so a single bad entry
          // leaves the method returning null.
          flowEvents = _flow.toArray(new Event[_flow.size()]);
        } catch (Exception ex) {
          // Any failure, such as an unknown name making valueOf throw or a null element, is logged
          // and the whole flow becomes null. For example, {"game", "bogus"} returns null, not
          // [game].
          AnalyticsHelper.logCrashlyticsException(ex);
        }
      }
      return flowEvents;
    }

  }

}
