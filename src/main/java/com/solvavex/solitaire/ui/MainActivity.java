/*
 * Runs the solitaire game's main screen. onCreate builds the user, tourney, world-tour, sync,
 * analytics, FTUE and navigation helpers, wires the Facebook SDK trackers, share dialog and
 * cross-promo parameters, and registers with the global event bus; onDestroy tears those helpers
 * down and unregisters. startNewTourney picks shuffles and opponents to build currentTourney, and
 * tourneyFinished records the result, decides the cooldown wait and may start a mobile sync. Every
 * touch passes through a disable flag and a stack of intercept listeners before normal dispatch.
 * Buy-intention counts build up through onBuyIntention and are reported and reset by
 * onConsumeBuyIntentions at each tourney start and end.
 */
package com.solvavex.solitaire.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import bolts.AppLinks;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.common.api.GoogleApiClient;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.models.MHxPromo;
import com.solvavex.mhcrosspromo.models.conditions.ConditionParam;
import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.analytics.MHAnalyticsHelper;
import com.solvavex.solitaire.behaviour.update.Nagging;
import com.solvavex.solitaire.churning_offers.ChurningOfferHelper;
import com.solvavex.solitaire.events.AppInvitesFinishedEvent;
import com.solvavex.solitaire.events.HideSoftKeyboardEvent;
import com.solvavex.solitaire.events.UpdateAvailableEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.ShuffleIdHelper;
import com.solvavex.solitaire.game.ShuffleValues;
import com.solvavex.solitaire.game.ftue.FtueBubbleHelper;
import com.solvavex.solitaire.game.ftue.FtueStepHelper;
import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.helpers.MobileSyncHelper;
import com.solvavex.solitaire.helpers.PlayGamesHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.helpers.sdk.GrowMobileSDK;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.event.NavEvent;
import com.solvavex.solitaire.receivers.BaseBroadcastReceiver;
import com.solvavex.solitaire.receivers.FreeMagicReceiver;
import com.solvavex.solitaire.receivers.InactivityReceiver;
import com.solvavex.solitaire.receivers.MegaSaleReceiver;
import com.solvavex.solitaire.receivers.SaleReceiver;
import com.solvavex.solitaire.receivers.SevenDaysReceiver;
import com.solvavex.solitaire.receivers.WeekResetReceiver;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.sync.MobileSyncHistory;
import com.solvavex.solitaire.tourney.BaseTourney;
import com.solvavex.solitaire.tourney.OpponentsDbHelper;
import com.solvavex.solitaire.tourney.SingleRoundTourney;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.TourneyDecorator;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.modals.NaggingFragment;
import com.solvavex.solitaire.ui.modals.SoundFragment;
import com.solvavex.solitaire.ui.views.CustomWebView;
import com.solvavex.solitaire.worldtour.WorldTour;
import com.solvavex.solitaire.worldtour.WorldTourDecorator;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.mobileapptracker.MobileAppTracker;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.List;
import java.util.Stack;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.core.utils.Notifier;
import net.zenvevik.evo.drawer.annotations.Debug;

/**
 * The main game screen. It owns the helper objects created in onCreate and relays lifecycle calls
 * to the cross-promo singleton, the Facebook SDK and the alarm receivers.
 */
public class MainActivity extends GameFragmentActivity {

    /**
     * Integer dimension read by canHaveCooldown; the FTUE cooldown exemption applies only when its
     * value equals the ordinal of FeatureIntegerValue.TRUE and the feature flag is also enabled.
     */
    private static final IntegerDimension COOLDOWN_OFF_IN_FTUE = new IntegerDimension( DimensionId.ftueTourney, DimensionDef.IntegerKey.cooldownOffInFtue );

    /**
     * Minimum screen-off timeout in milliseconds (20 seconds) applied while the activity is
     * started. It is also the default when the system setting cannot be read.
     */
    private static final int SCREEN_TIMEOUT = 20000;
    /**
     * When true, dispatchTouchEvent reports every touch as consumed without delivering it to any
     * view or intercept listener.
     */
    private boolean disableTouchEvents = false;
    /**
     * Starts false. onSignInFailed shows the Play Games prompt only while this is true and clears
     * it at that moment, so each arming gives at most one prompt.
     */
    private boolean attemptPlayGamesConnect = false;
    private TourneyHelper tourneyHelper;
    private TourneyHelper tourneyHelperWorldTour;
    private FtueBubbleHelper mFtueBubbleHelper;
    private AnalyticsHelper mAnalyticsHelper;
    /**
     * User's own screen-off timeout captured in onStart, so onStop can put it back after this
     * activity raised it.
     */
    private int prevScreenTimeout;
    /**
     * Supplies fixed or generated shuffles to startNewTourney; null only before onCreate has run,
     * in which case random shuffles are used.
     */
    private ShuffleIdHelper shuffleHelper;
    private PlayGamesHelper achievementsHelper;

    /**
     * Current touch interceptor, called from dispatchTouchEvent with a null view; returning true
     * swallows the event. Earlier interceptors wait in mTouchStack.
     */
    private View.OnTouchListener touchInterceptListener;
    /**
     * Buy-intention counters: clicks and views since the last onConsumeBuyIntentions call, which
     * reports each non-zero count and resets it to zero.
     */
    private int buyIntentionCountView = 0, buyIntentionCountClick = 0;

    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    private NavManager mNavManager;

    private FtueStepHelper ftueStepHelper;
    /**
     * Interceptors displaced by setTouchInterceptListener, restored last-in first-out when a null
     * listener is set.
     */
    private final Stack<View.OnTouchListener> mTouchStack = new Stack<View.OnTouchListener>();
    // Facebook session callback
    CallbackManager callbackManager;

    public ShareDialog getShareDialog() {
        return shareDialog;
    }

    public AccessTokenTracker getAccessTokenTracker() {
        return accessTokenTracker;
    }

    public ProfileTracker getProfileTracker() {
        return profileTracker;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Facebook share dialog whose result callback is registered on callbackManager, so it only
     * fires because onActivityResult forwards every result there.
     */
    private ShareDialog shareDialog;
    private boolean DEBUG_SHARING = false;
    /**
     * Cross-promo instance obtained in setupXPromo; used for banner and interstitial display and
     * given the analytics instance when FT_MH_ANALYTICS is enabled.
     */
    MHCrossPromo mhCrossPromo;

    @Override protected void onCreate( Bundle savedInstanceState ) {
        // Unless a custom non-configuration instance was retained, the saved bundle is dropped.
        // super.onCreate then restores no fragments, and the setAppStarted check further down sees
        // a fresh start.
        if ( getLastCustomNonConfigurationInstance() == null ) {
            savedInstanceState = null;
        }
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        // The containers can only be looked up after setContentView has inflated the layout.
        modalContainer = ( FrameLayout ) findViewById( R.id.modalContainer );
        dialogContainer = ( FrameLayout ) findViewById( R.id.dialogContainer );

        // Order matters: WorldTour needs the user and tourneyHelper, and setupXPromo reads both
        // through refreshXPromoParams, so they must exist before it runs.
        user = new User( this );
        tourneyHelper = new TourneyHelper( this );
        worldTour = new WorldTour( this, user, tourneyHelper );
        mobileSyncHelper = new MobileSyncHelper( getMagicHelper() );
        achievementsHelper = new PlayGamesHelper( this );
        mAnalyticsHelper = new AnalyticsHelper( this );

        // Must come before the FT_MH_ANALYTICS block below, which calls mhCrossPromo, and before
        // any interstitial setup.
        setupXPromo();

        mFtueBubbleHelper = new FtueBubbleHelper( this );
        ftueStepHelper = new FtueStepHelper( this );
        mNavManager = new NavManager( this );

        // Each Facebook profile change posts a UserDetailsChangedEvent with a null sender.
        // onUserDetailsChanged ignores such events because the sender is not a FacebookHelper.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged( Profile oldProfile, Profile currentProfile ) {
                GlobalEventBus.get().post( new UserDetailsChangedEvent( null ) );
            }
        };
        // Does nothing on token changes; it is kept so getAccessTokenTracker can hand it out and
        // onDestroy can stop it.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged( AccessToken oldAccessToken, AccessToken currentAccessToken ) {

            }
        };

        // An inbound app link means the launch came from a Facebook app invite, so an
        // app_invites_click event is tracked.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent( this, getIntent() );
        if ( targetUrl != null ) {
            Logger.d( MainActivity.class.getSimpleName(), "App Link Target URL: " + targetUrl.toString() );
            GoogleAnalyticsHandler.track( EventDefinitions.Category.facebook, "app_invites_click", "", 0 );
        }
        // Created before the share dialog registers its callback and before any onActivityResult
        // call forwards results to it.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog( this );
        // The share outcome is only logged; success, cancel and error change no state here.
        shareDialog.registerCallback( callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override public void onSuccess( Sharer.Result result ) {
                Logger.d( "Activity callback successs" );
            }

            @Override public void onCancel() {
                Logger.d( "Activity callback onCancel" );

            }

            @Override public void onError( FacebookException e ) {
                Logger.d( "Activity callback error " + e );

            }
        } );

        // Needs the user created above; it re-logs into Facebook only if a Facebook id is stored.
        checkFacebookSession();

        FreeMagicReceiver.setupAlarm( this );

        WeekResetReceiver.setupAlarm( this );

        // Handles the launching intent; intents delivered later to a running instance arrive
        // through onNewIntent.
        handleIntent( getIntent() );

        StatsHelper.setAppLaunch( System.currentTimeMillis(), this );

        // Registration makes the @Subscribe methods below live; onDestroy unregisters before the
        // bus itself is destroyed.
        GlobalEventBus.get().register( this );

        // A fresh instance starts with no stacked touch interceptors.
        mTouchStack.clear();

        shuffleHelper = new ShuffleIdHelper( this );

        // MHAnalyticsHelper is initialised with a device id from the FALLBACK strategy, and the
        // resulting instance is handed to the cross-promo library created by setupXPromo.
        if ( Config.enabled( FeatureDef.FT_MH_ANALYTICS ) ) {
            MHAnalyticsHelper.init( getSolitaireApp(), new IDManager( this ).getUniqueDeviceID( IDManager.Strategy.FALLBACK ) );
            mhCrossPromo.setMHAnalytics( MHAnalytics.getInstance( getSolitaireApp() ) );
        }
        if ( getMagicHelper() != null && getMagicHelper().isUserNonPayer() ) {
            GoogleAnalyticsHandler.setPayingStatus( EventDefinitions.PayingStatus.non_payer );
            GlobalEventBus.get().post( new UserDetailsChangedEvent( this ).setPayingStatus( EventDefinitions.PayingStatus.non_payer ) );
        }
        // On first run without stored magic, a free magic-in event with the register label is
        // reported.
        if ( StatsHelper.isFirstRun( this ) && !getMagicHelper( ).hasStoredMagic( ) ) {
            GoogleAnalyticsHandler.trackMagicInFree( EventDefinitions.LabelMagicIn.register, 5 );
        }
        // Returning users get the before-nagging interstitial prepared at startup; first-run users
        // do not.
        if ( !StatsHelper.isFirstRun( this ) ) {
            String placementZone = getAdPlacementZone( AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.BEFORE_NAGGING );
            setupInterstitialAd( placementZone );
        }

        Nagging.get( this ).checkUpdateWasPerformed();

        // Because of the reset at the top, this is reached only when a retained instance existed,
        // so the analytics helper treats the app as already started.
        if ( savedInstanceState != null ) {
            mAnalyticsHelper.setAppStarted( true );
        }

        // Initialised last, after every helper it may reach through the activity has been created.
        mNavManager.init();

        Logger.d( "onCreate() " + mAnalyticsHelper.hasAppStarted() );
        Crashlytics.log( "onCreate() " + mAnalyticsHelper.hasAppStarted() );
    }

    /**
     * Sets the cross-promo flags, identifier and session id before getInstance, then the
     * parameters that do not change during a session, and finally the changing ones through
     * refreshXPromoParams.
     */
    private void setupXPromo( ) {
        MHCrossPromo.setIsEnabled( true );
        MHCrossPromo.setIdentifier( "mobs_and" );
        MHCrossPromo.setSessionId( "client_session_id" );

        mhCrossPromo = MHCrossPromo.getInstance( this );

        // Lifetime in whole days: the elapsed milliseconds since first launch divided by
        // 86,400,000 and truncated, so 3.9 days since first launch gives 3.
        MHCrossPromo.setParam( ConditionParam.Name.lifetime, (int) ( ( System.currentTimeMillis( ) - StatsHelper.getPrefMilisFirstAppLaunch( this ) ) / (1000 * 60 * 60 * 24) ) );
        // Boolean conditions are passed as integers: 1 for tablets, 0 otherwise.
        MHCrossPromo.setParam( ConditionParam.Name.device_type, Utils.isTablet( this ) ? 1 : 0 );
        MHCrossPromo.setParam( ConditionParam.Name.sdk_version, 1 );

        refreshXPromoParams( );
    }

    /**
     * Pushes the current magic, paying status, tourney totals, AI level, sale state and Facebook
     * link to the cross-promo conditions. setupInterstitialAd calls it first so each interstitial
     * is judged on fresh values.
     */
    public void refreshXPromoParams( ) {
        MHCrossPromo.setParam( ConditionParam.Name.magic, getMagicHelper().getAvailableMagic( ) );
        MHCrossPromo.setParam( ConditionParam.Name.paying_status, MagicHelper.getStatus( this ).ordinal() );
        MHCrossPromo.setParam( ConditionParam.Name.tournaments_played, getTourneyHelper().getTotalTourneyPlayed() );
        MHCrossPromo.setParam( ConditionParam.Name.tournament_wins, getTourneyHelper().getTotalTourneyWins() );
        // Losses are derived, not stored: 10 played with 4 wins gives 6.
        MHCrossPromo.setParam( ConditionParam.Name.tournaments_lost, getTourneyHelper().getTotalTourneyPlayed( ) - getTourneyHelper().getTotalTourneyWins() );
        MHCrossPromo.setParam( ConditionParam.Name.ai_level, user.getLevel( ) );
        MHCrossPromo.setParam( ConditionParam.Name.megasale_on, MagicHelper.isSaleActive( this ) ? 1 : 0 );
        MHCrossPromo.setParam( ConditionParam.Name.has_facebook, user.isFacebookConnected( ) ? 1 : 0 );
    }

    public void updateXpromoSession( String newsSessionId ) {
        MHCrossPromo.setSessionId( newsSessionId );
    }

    @Override protected void onNewIntent( Intent intent ) {
        handleIntent( intent );
    }

    /**
     * Only intents carrying a "notification" extra are handled. A click event is logged first,
     * then the label is mapped to a LabelNotification; an unknown label makes valueOf throw, which
     * is sent to Crashlytics, so the generic event is still counted.
     */
    private void handleIntent( Intent activityIntent ) {
        if ( activityIntent != null && activityIntent.hasExtra( "notification" ) ) {
            String notifLabelRaw = activityIntent.getStringExtra( "notification" );
            if ( notifLabelRaw != null ) {
                AnalyticsHelper.logEvent( "EV_NOTIFICATION_CLICK", AnalyticsHelper.getNotificationParam( notifLabelRaw ) );
                try {
                    EventDefinitions.LabelNotification notifLabel = EventDefinitions.LabelNotification.valueOf( notifLabelRaw );
                    GoogleAnalyticsHandler.trackNotification( EventDefinitions.ActionNotification.click, notifLabel );
                } catch ( IllegalArgumentException ex ) {
                    AnalyticsHelper.logCrashlyticsException( ex );
                }
                // The extra is removed once handled so the same intent is not counted again; if
                // the extra exists but is null, nothing is logged and the extra stays.
                activityIntent.removeExtra( "notification" );
            }
        }
    }

    public NavManager getNavigation() {
        return mNavManager;
    }

    public FtueStepHelper getFtueStepHelper() {
        return ftueStepHelper;
    }

    /**
     * Yes starts the Play Games sign-in flow; No just closes the dialog.
     */
    private void showGooglePlayGamesConnect() {
        new AlertDialog.Builder( this )
                .setMessage( "Connect to Google Play Games?" ).setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                beginUserInitiatedSignIn();
            }
        } ).setNegativeButton( "No", null ).show();
    }

    /**
     * Runs only when a Facebook id is stored. A failed login that was not cancelled unlinks
     * Facebook, while a cancelled one leaves the link in place.
     */
    private void checkFacebookSession() {
        if ( !TextUtils.isEmpty( user.getFacebookId() ) ) {
            FacebookHelper.performFacebookLogin( this, new FacebookHelper.FacebookConnectListener() {
                @Override
                public void onFailed( boolean canceled ) {
                    if ( !canceled ) {
                        FacebookHelper.disconnectFacebook( MainActivity.this );
                    }
                }
            } );
        }
    }

    /**
     * Shows the connect prompt only while attemptPlayGamesConnect is set, there is no sign-in
     * error, and the API client is not connected.
     */
    @Override
    public void onSignInFailed() {
        if ( attemptPlayGamesConnect && !hasSignInError() && !getApiClient().isConnected() ) {
            attemptPlayGamesConnect = false;
            showGooglePlayGamesConnect();
        }
    }

    @Override
    public void onSignInSucceeded() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Three outcomes: disabled touches are consumed and dropped, an interceptor that returns true
     * consumes the event, and otherwise normal view dispatch decides the return value.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        boolean consumeTouch = true;
        if ( disableTouchEvents ) {
            Logger.d( "touchEvents disabled " );
        } else if ( touchInterceptListener != null && touchInterceptListener.onTouch( null, ev ) ) {
            Logger.d( "touchInterceptListener consumed touch " );
        } else {
            consumeTouch = super.dispatchTouchEvent( ev );
        }
        return consumeTouch;
    }

    /**
     * The first chain routes a result to one handler: the rate-app code goes to navigation, and
     * when IAB is available every other code goes to the magic helper. The app-invite check and
     * the Facebook callback manager below run for every result whatever that chain chose.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == RequestCode.REQUEST_CODE_RATE_APP.get() ) {
            // Returning from the rate page only posts app_return when the open modal is the
            // nagging dialog.
            if ( NaggingFragment.class.isInstance( modalFragment ) ) {
                GlobalEventBus.get().post( new NavEvent( this, NavDef.Event.app_return ) );
            }
        } else if ( getMagicHelper() != null && getMagicHelper().isIabAvailable( ) ) {
            getMagicHelper().onActivityResult( requestCode, resultCode, data );
        } else if ( requestCode == RequestCode.REQUEST_CODE_XPROMO_INTERSTITIAL.get( ) ) {
        }

        if ( requestCode == CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode() ) {
            Logger.d( "App invite finished" );
            GlobalEventBus.get().post( new AppInvitesFinishedEvent( this ) );
        }
        // Forwarding every result lets the Facebook SDK dispatch share and invite outcomes to the
        // callbacks registered on callbackManager.
        callbackManager.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Each return to the screen clears posted notifications and resumes cross-promo. With
     * FT_MONITOR_ADS_LOADING_DEBUG enabled, a dialog shows the cross-promo state.
     */
    @Override protected void onResume() {
        Crashlytics.log( "onResume " );
        BaseBroadcastReceiver.cancelAllNotifications( this );

        MHCrossPromo.getInstance( this ).onResume( );
        if ( Config.enabled( FeatureDef.FT_MONITOR_ADS_LOADING_DEBUG ) ) {
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setMessage( "onResume " + MHCrossPromo.getInstance( this).toString( ) ).setTitle( "ad showing" );

            builder.setCancelable( true );
            builder.setPositiveButton( "dismiss", new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id ) {
                    dialog.cancel();
                }
            } );

            AlertDialog dialog = builder.create();

            dialog.show();
        }
        // Facebook app activation is paired with deactivateApp in onPause under the same feature
        // flag.
        if ( Config.enabled( FeatureDef.FT_FACEBOOK_APP_EVENTS ) ) {
            AppEventsLogger.activateApp( this );
        }

        super.onResume();
    }

    @Override protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
    }

    /**
     * Sound is turned off while paused; onStart turns it back on according to the mute setting.
     */
    @Override protected void onPause() {
        Crashlytics.log( "onPause " );
        if ( MHCrossPromo.getInstance( this  ) != null ) {
            MHCrossPromo.getInstance( this  ).onPause( );
        }

        if ( getSoundManager( ) != null ) {
            getSoundManager( ).setSoundEnabled( false );
        }
        if ( Config.enabled( FeatureDef.FT_FACEBOOK_APP_EVENTS ) ) {
            AppEventsLogger.deactivateApp( this );
        }
        super.onPause();
    }

    /**
     * Work that must run once per application process is guarded by the application object's
     * started flag rather than by this activity, so rotation or returning from another screen does
     * not repeat it.
     */
    @Override protected void onStart() {
        super.onStart();
        Crashlytics.log( "onStart " );
        MHCrossPromo.getInstance( this ).onStart( );
        if ( Config.enabled( FeatureDef.FT_MONITOR_ADS_LOADING_DEBUG ) ) {
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setMessage( "onStart " + MHCrossPromo.getInstance( this).toString( ) ).setTitle( "ad showing" );

            builder.setCancelable( true );
            builder.setPositiveButton( "dismiss", new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id ) {
                    dialog.cancel();
                }
            } );

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        if ( getSolitaireApp() != null && !getSolitaireApp().isAppStarted() ) {
            getSolitaireApp().setAppStarted( true );
            // The app-start event, analytics start and sync run only on the first start in the
            // process.
            AnalyticsHelper.logEvent( "EV_APP_START", AnalyticsHelper.getAppStartParams( this ) );
            GoogleAnalyticsHandler.trackAppStart( this );
            startSync();
            try {
                if ( Config.enabled( FeatureDef.FT_GROWMOBILE ) ) {
                    GrowMobileSDK.reportOpen();
                }
            } catch ( Exception e ) {
                AnalyticsHelper.logCrashlyticsException( e );
            }
            // Step 0 means the FTUE has not begun, so the first start moves it to step 1.
            int ftueStep = getFtueStepHelper().getStep();
            if ( ftueStep == 0 ) {
                getFtueStepHelper().next( ftueStep + 1 );
            }
        }

        // A tourney notification set in onStop is cancelled once the user is back.
        if ( tourneyHelper != null ) {
            tourneyHelper.cancelNotification();
        }


        // The current timeout is read, falling back to 20000 when absent, and raised to 20 seconds
        // if shorter: 15000 becomes 20000, while 30000 or -1 is left alone.
        prevScreenTimeout = Settings.System.getInt( getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, SCREEN_TIMEOUT );
        if ( prevScreenTimeout != -1 && prevScreenTimeout < SCREEN_TIMEOUT ) {
            Settings.System.putInt( getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, SCREEN_TIMEOUT );
        }

        // Undoes onPause: sound plays again unless the user muted it.
        if ( getSoundManager( ) != null ) {
            getSoundManager( ).setSoundEnabled( !getSoundManager( ).isMuteSetting( ) );
        }
    }


    /**
     * On each stop the tourney notification, last play time and re-engagement alarms are
     * scheduled, and the screen timeout changed in onStart is restored.
     */
    @Override protected void onStop() {
        Logger.d( " isFinishing " + isFinishing() );
        Crashlytics.log( "onStop isFinishing() " + isFinishing() );
        super.onStop();
        MHCrossPromo.getInstance( this ).onStop( );
        if ( tourneyHelper != null ) {
            tourneyHelper.setupNotification();
        }
        StatsHelper.saveLastPlayTime( this );
        SevenDaysReceiver.setupAlarm( this );
        InactivityReceiver.setupAlarm( this );
        // The sale alarm depends on the sales helper's data, so it is passed in.
        SaleReceiver.setupAlarm( this, getSalesHelper() );
        MegaSaleReceiver.setupAlarm( this );

        // Same test as in onStart, so only a value that onStart raised is written back, e.g. 15000
        // again after being raised to 20000.
        if ( prevScreenTimeout != -1 && prevScreenTimeout < SCREEN_TIMEOUT ) {
            Settings.System.putInt( getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, prevScreenTimeout );
        }
    }


    /**
     * app_exit is posted only when the activity is finishing, not on a configuration change, and
     * before the nav manager is destroyed. Helpers are null-checked because onCreate may not have
     * reached them.
     */
    @Override protected void onDestroy() {
        Logger.d( "onDestroy " );
        Crashlytics.log( "onDestroy " );
        if ( isFinishing() ) {
            postEvent( NavDef.Event.app_exit );
        }
        MHCrossPromo.getInstance( this ).onDestroy( );

        if ( mAnalyticsHelper != null ) {
            mAnalyticsHelper.onDestroy();
        }
        if ( mFtueBubbleHelper != null ) {
            mFtueBubbleHelper.onDestroy();
        }
        if ( mNavManager != null ) {
            mNavManager.onDestroy();
        }
        if ( profileTracker != null ) {
            profileTracker.stopTracking();
        }
        if ( accessTokenTracker != null ) {
            accessTokenTracker.stopTracking();
        }
        if ( mobileSyncHelper != null ) {
            mobileSyncHelper.onDestroy();
        }
        if ( worldTour != null ) {
            worldTour.onDestroy();
        }
        if ( achievementsHelper != null ) {
            achievementsHelper.onDestroy();
        }
        if ( ftueStepHelper != null ) {
            ftueStepHelper.onDestroy( );
        }
        if ( getSalesHelper( ) != null ) {
            getSalesHelper( ).onDestroy( );
        }
        // Unregistering may throw if registration never happened; the exception is only reported
        // so teardown continues.
        try {
            GlobalEventBus.get().unregister( this );
        } catch ( Exception e ) {
            AnalyticsHelper.logCrashlyticsException( e );
        }
        Logger.d( "onDestroy" );
        super.onDestroy();
        // The bus is destroyed after this activity's unregister and super.onDestroy.
        GlobalEventBus.onDestroy();
    }

    /**
     * Wraps one or more navigation events in a single NavEvent sent by this activity.
     */
    private void postEvent( NavDef.Event... eventList ) {
        NavManager.post( new NavEvent( this, eventList ) );
    }

    public User getAppUser() {
        return user;
    }

    public TourneyHelper getTourneyHelper() {
        return tourneyHelper;
    }

    /**
     * Switches the tourney's look between world-tour and plain decoration without changing the
     * selected city.
     */
    public void setWorldTour( boolean enable ) {
        if ( tourneyHelper != null ) {
            tourneyHelper.setTourneyDecorator( enable ? new WorldTourDecorator() : new TourneyDecorator() );
        }
    }
    /**
     * City ids above zero select world-tour decoration; zero or negative ids become -1 with the
     * plain decorator, e.g. 0 is stored as -1. startNewTourney later treats any value above zero
     * as a world-tour city.
     */
    public void setWorldTour( int selectedCity ) {
        TourneyDecorator decorator =  new TourneyDecorator();
        if ( selectedCity > 0 ) {
            decorator =  new WorldTourDecorator();
        } else {
            selectedCity = -1;
        }
        if ( tourneyHelper != null ) {
            tourneyHelper.setTourneyDecorator( decorator );
            tourneyHelper.setSelectedCity( selectedCity );
        }
    }

    public FtueBubbleHelper getmFtueBubbleHelper() {
        return mFtueBubbleHelper;
    }

    public BaseTourney getCurrentTourney() {
        return currentTourney;
    }

    public void setDisableTouchEvents( boolean disableTouchEvents ) {
        this.disableTouchEvents = disableTouchEvents;
    }

    /**
     * Drops the current interceptor and every stacked one, so touches go straight to normal
     * dispatch.
     */
    public void clearTouchInterceptListeners() {
        mTouchStack.clear();
        touchInterceptListener = null;
    }

    /**
     * Works as a stack: set A gives A; set B pushes A and gives B; set null pops back to A; set
     * null again, with an empty stack, gives null. Setting a listener while none is current pushes
     * nothing.
     */
    public void setTouchInterceptListener( View.OnTouchListener listener ) {
        if ( touchInterceptListener != null && listener != null ) {
            mTouchStack.push( touchInterceptListener );
        }
        touchInterceptListener = ( listener == null && !mTouchStack.isEmpty( ) ) ? mTouchStack.pop( ) : listener;
    }

    /**
     * Returns -1 when no game fragment exists or it is not visible, otherwise its round number.
     */
    public int getCurrentGameRound() {
        int returnVal = -1;
        if ( gameFragment != null && gameFragment.isVisible() ) {
            returnVal = gameFragment.getRoundNumber();
        }
        return returnVal;
    }

    public void showMagicStore( boolean checkUserStatus ) {
        showMagicStore( checkUserStatus, false, false );
    }

    /**
     * Opens the store only when IAB and store items are available, otherwise alerts the user and
     * reports the cause. With checkUserStatus and FT_OFFER_ZERO_M, a user at zero magic gets the
     * zero-magic store. The end-round or AI-stuck event is tracked in addition to either open
     * event, and AI-stuck wins when both flags are set.
     */
    public void showMagicStore( boolean checkUserStatus, boolean showingForEndRound, boolean showingForAIStuck ) {
        if ( getMagicHelper().isIabAvailable( ) ) {
            if ( getMagicHelper().hasStoreItems( ) ) {
                if ( checkUserStatus && Config.enabled( FeatureDef.FT_OFFER_ZERO_M ) && getMagicHelper().getAvailableMagic() == 0 ) {
                    GlobalEventBus.get().post( new NavEvent( this, NavDef.Event.store_zerom ) );
                    GoogleAnalyticsHandler.trackMagicStore( getCurrentGameRound(), EventDefinitions.ActionStore.open, EventDefinitions.LabelStore.zeromagic, 0 );
                } else {
                    GlobalEventBus.get().post( new NavEvent( this, NavDef.Event.store ) );
                    AnalyticsHelper.logEvent( "EV_MAGIC_STORE", AnalyticsHelper.getMagicStoreNavigationParam( true, getMagicHelper().getAvailableMagic(), showingForEndRound, showingForAIStuck ) );
                    GoogleAnalyticsHandler.trackMagicStore( getCurrentGameRound(), EventDefinitions.ActionStore.open, EventDefinitions.LabelStore.normal, getMagicHelper().getAvailableMagic() );
                }
                if ( showingForEndRound || showingForAIStuck ) {
                    EventDefinitions.LabelStore labelStore = EventDefinitions.LabelStore.user_endgame;
                    if ( showingForAIStuck ) {
                        labelStore = EventDefinitions.LabelStore.ai_stuck;
                    }
                    GoogleAnalyticsHandler.trackMagicStore( getCurrentGameRound(), EventDefinitions.ActionStore.open, labelStore, getMagicHelper().getAvailableMagic() );
                }
            } else {
                Notifier.alert( this, getString( R.string.notifier_text_no_internet ) );
                AnalyticsHelper.logCrashlyticsException( new RuntimeException("Store Items not available" ), false );
            }
        } else {
            Notifier.alert( this, getString( R.string.notifier_text_magic_store_unavailable ) );
            AnalyticsHelper.logCrashlyticsException( new RuntimeException("Iab not available" ), false );
        }
    }

    /**
     * Does nothing once finishing. A sale banner, when allowed and valid, takes priority over
     * cross-promo. An existing webview is reused, otherwise one is attached; if attaching fails
     * the method returns with the container already visible. The zone string must match a
     * PlacementZone constant name, or valueOf throws.
     */
    public void setupAdContainer( ViewGroup adContainer, String placementZone, Fragment currentFragment ) {
        if ( !isFinishing() ) {
            boolean isBuyer = getMagicHelper().isUserBuyer( );
            SaleInfo availableSale = getSalesHelper( ).getCurrentSale( isBuyer );
            if ( canShowSaleBanner( ) && checkSale( availableSale ) ) {
                showBannerContainer( true, adContainer );
                Logger.d( "showing sale" );
                CustomWebView mButtonWebView = (CustomWebView) findViewById( R.id.webview );

                if ( mButtonWebView == null ) {
                    mButtonWebView = CustomWebView.attachBanner( (RelativeLayout ) adContainer );

                    if ( mButtonWebView == null ) {
                        return;
                    }
                }
                onSaleAvailable( mButtonWebView, availableSale, currentFragment );
            } else if ( Config.enabled( FeatureDef.FT_MH_CROSS_PROMO ) ){
                Logger.d( "showing ads" );
                mhCrossPromo.attachView( MHxPromo.PlacementZone.valueOf( placementZone ), adContainer );
                adContainer.setVisibility( View.VISIBLE );
                mhCrossPromo.display( MHxPromo.PlacementZone.valueOf( placementZone ), new MHxPromoCallback() {
                    @Override
                    public void onView() {
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onClick() {
                    }

                    @Override
                    public void onClose() {
                    }
                } );
            }
        }
    }

    /**
     * Interstitials have no container, so the zone is attached without a view and displayed with
     * no callback. Parameters are refreshed first so display conditions use current values.
     */
    public void setupInterstitialAd( String placementZone ) {
        refreshXPromoParams( );
        mhCrossPromo.attachWithoutView( MHxPromo.PlacementZone.valueOf( placementZone ) );
        mhCrossPromo.display( MHxPromo.PlacementZone.valueOf( placementZone ), null );
    }

    /**
     * Joins the two enum strings with an underscore; when toString gives the constant names, the
     * before-nagging interstitial is "MOBILE_INTERSTITIAL_BEFORE_NAGGING".
     */
    public String getAdPlacementZone( AdsPlacementDef.AdUnitType mobileInterstitial, AdsPlacementDef.AdUnitPlacement beforeNagging ) {
        return mobileInterstitial.toString() + "_" + beforeNagging.toString();
    }

    /**
     * Starts true and becomes false once the user taps a sale banner, so setupAdContainer stops
     * choosing the sale for the rest of this instance.
     */
    boolean showSale = true;

    public boolean canShowSaleBanner() {
        return showSale;
    }

    public void setShowSaleBanner( boolean canShow ) {
        showSale = canShow;
    }

    /**
     * Tapping the banner posts store_sale and blocks further sale banners. Inside the Runnable,
     * this is the Runnable itself, so it is the NavEvent's sender. When the page finishes, onLoad
     * runs only if the hosting fragment is still added.
     */
    public void onSaleAvailable( final CustomWebView mButtonWebView, final SaleInfo saleInfo, final Fragment fragment ) {
        mButtonWebView.setup( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                mButtonWebView.post( new Runnable() {
                    @Override
                    public void run() {
                        GlobalEventBus.get().post( new NavEvent( this, NavDef.Event.store_sale ) );
                        setShowSaleBanner( false );
                    }
                } );


            }
        }, new CustomWebView.IOnFinish() {
            @Override
            public void onSuccess() {
                mButtonWebView.post( new Runnable() {
                    @Override
                    public void run() {
                        if ( fragment.isAdded() ) {
                            mButtonWebView.onLoad();
                        }

                    }
                } );


            }
        }, true );
        // The URL is loaded after setup so the click and finish handlers are in place before the
        // page loads.
        mButtonWebView.loadUrl( getSalesHelper().getWebViewUrl( saleInfo, false ) );
    }

    /**
     * Only the container's visibility is toggled; the webview is always set visible, and when show
     * is false the hidden parent keeps it off screen.
     */
    public void showBannerContainer( boolean show, ViewGroup adContainer ) {
        adContainer.setVisibility( show ? View.VISIBLE : View.GONE );
        final CustomWebView webView = (CustomWebView) adContainer.findViewById( R.id.webview );
        if ( webView != null ) {
            webView.setVisibility( View.VISIBLE );
        }
    }

    /**
     * roundNr is 1-based: round 1 uses AdUnitPlacement.values()[0]. A round of 0 or one past the
     * number of placements throws ArrayIndexOutOfBoundsException.
     */
    public void setupAdsBetweenRounds( Context context, int roundNr ) {
        String placementZone = getAdPlacementZone( AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.values()[ roundNr - 1 ] );
        setupInterstitialAd( placementZone );
    }

    /**
     * A sale qualifies only if it exists, store items are loaded, the sales helper allows it, and
     * its SKU maps to a known magic item; a null sale gives false.
     */
    public boolean checkSale( SaleInfo saleInfo ) {
        boolean showSale = false;
        if ( saleInfo == null ) {
            Logger.d( "sale info null" );
        } else if ( getMagicHelper().hasStoreItems( ) && getSalesHelper( ).canShowSale( saleInfo ) && getMagicHelper().getMagicItem( saleInfo.getSku( ) ) != null ) {
            showSale = true;
        }
        return showSale;
    }

    /**
     * Non-buyers never qualify; buyers qualify when the churning-offer singleton allows it.
     */
    public boolean checkChurningOffer( boolean isBuyer ) {
        boolean showChurningOffer = false;
        if ( isBuyer ) {
            ChurningOfferHelper churningOfferHelper = ChurningOfferHelper.getInstance();
            if ( churningOfferHelper.canShow( getApplicationContext() ) ) {
                showChurningOffer = true;
            }
        }
        return showChurningOffer;
    }

    /**
     * The vertical offset reaches SoundFragment as the "topMargin" argument.
     */
    public void showSoundMenu( int top ) {
        Bundle b = new Bundle();
        b.putInt( "topMargin", top );
        SoundFragment fragment = new SoundFragment();

        fragment.setArguments( b );
        showDialogFragment( fragment );
    }

    /**
     * Buy intentions gathered during the cooldown are reported first. Fixed shuffles are used only
     * when the helper has one, the AI estimate sequence is unfinished, and
     * FT_AI_INITIAL_ESTIMATION is enabled; otherwise regular shuffles are used.
     */
    public void startNewTourney() {
        onConsumeBuyIntentions( true );
        User currentUser = new User( this );

        Shuffle[] shuffles = null;
        boolean useFixedShuffles = false;

        boolean aiSequenceFinished = currentUser.getAiSequence().isFinished();

        if ( shuffleHelper != null ) {
            useFixedShuffles = shuffleHelper.hasFixedShuffle( );
            // With no fixed shuffle available, the unfinished estimate sequence is closed with
            // three saved estimates of 17, so the test below always picks regular shuffles.
            if ( !useFixedShuffles && !aiSequenceFinished ) {
                currentUser.getAiSequence().saveEstimates( new int[]{ 17, 17, 17 } );
                aiSequenceFinished = true;
                GoogleAnalyticsHandler.trackAiEstimate( 0, 17, 0, false, 0 );
            }
            Logger.d( "aiSequence finished ? " + aiSequenceFinished + " hasFixedShuffle ? " + useFixedShuffles );
            if ( !aiSequenceFinished && useFixedShuffles && Config.enabled( FeatureDef.FT_AI_INITIAL_ESTIMATION ) ) {
                useFixedShuffles = true;
            } else {
                useFixedShuffles = false;
            }
            int userLevel = currentUser.getLevel( );
            // At the first shuffle index the original level is saved, then the level is moved
            // toward 17 and kept between 17 and 50: 42 becomes 17 + (int) 10.0 = 27, 10 becomes 17
            // + (int) -2.8 = 15 and then 17, and 200 is capped at 50.
            if ( shuffleHelper.getIndex() == 0 ) {
                if ( useFixedShuffles ) {
                    GoogleAnalyticsHandler.trackAiEstimateStart( );
                    currentUser.getAiSequence().saveLevel( userLevel );
                    if ( userLevel != 17 ) {
                        userLevel = Math.max(17, Math.min((int) ( 0.4f * ( userLevel - 17 ) ) + 17, 50));
                        currentUser.setLevel( userLevel );
                    }
                }
            }
            if ( useFixedShuffles ) {
                shuffles = shuffleHelper.getFixedShuffleValues( );
            } else {
                shuffles = shuffleHelper.getShuffleValues( );
            }
        } else {
            // Without a shuffle helper, three random shuffles are used and useFixedShuffles stays
            // false.
            shuffles = new Shuffle[]{ShuffleValues.randomShuffle(), ShuffleValues.randomShuffle(), ShuffleValues.randomShuffle()};
        }

        int selectedCity = tourneyHelper.getSelectedCity( );
        int filterCountryId = -1, paintCountryId = -1;
        boolean ignoreRepeatedOpponents = false;

        // For a world-tour city with a country id, either random names exist and opponents are
        // drawn unfiltered and painted with that country, or opponents are filtered by country
        // with repeats allowed and not painted. A city without a country id keeps the -1 defaults.
        if ( selectedCity > 0 ) {
            CityInfo cityInfo = worldTour.getCityForId( selectedCity );
            if ( cityInfo.getCountryId() != null ) {
                if ( worldTour.randomNamesAvailable( cityInfo.getCountryId() ) ) {
                    filterCountryId = -1;
                    paintCountryId = cityInfo.getCountryId();
                    ignoreRepeatedOpponents = false;
                } else {
                    filterCountryId = cityInfo.getCountryId();
                    paintCountryId = -1;
                    ignoreRepeatedOpponents = true;
                }
            }
        }

        int ftueStep = getFtueStepHelper().getStep();
        Logger.d( "ftueStep" + ftueStep + " filterCountryId " + filterCountryId + " paintCountryId " + paintCountryId + " ignoreRepeated " + ignoreRepeatedOpponents );
        // Before the first game is finished, a single-round tourney with the fixed first-game
        // shuffle and one opponent is built; otherwise a three-round tourney gets one opponent per
        // shuffle.
        if ( ftueStep < FtueStepHelper.STEP_FINISH_FIRST_GAME ) {
            Logger.d( "single Tourney" );
            currentTourney = new SingleRoundTourney( this, currentUser, new Shuffle[]{new Shuffle( true, ShuffleIdHelper.FIRST_GAME_SHUFFLE )}, false, getOpponents( 1, filterCountryId, ignoreRepeatedOpponents, 0 ) );
        } else {
            Logger.d( "normal Tourney" );
            currentTourney = new Tourney( this, currentUser, shuffles, useFixedShuffles, getOpponents( 3, filterCountryId, ignoreRepeatedOpponents, 0 ) );
        }
        // Painting needs the opponents chosen by the constructor, so it comes after the tourney is
        // built.
        if ( selectedCity > 0 ) {
            worldTour.paintOpponents( currentTourney.getOpponents(), paintCountryId );
        }

        AnalyticsHelper.logEvent( "EV_TOURNAMENT_START", AnalyticsHelper.getUsedMagicParams( getTourneyHelper() ) );
        // Reset wait time
        getTourneyHelper().clearWait();
        getTourneyHelper().setTourneyStarted( true );
    }

    /**
     * Opens the opponents database, updates use counts before drawing, and closes it before
     * returning the list. Callers here always pass genderId 0.
     */
    private List<Player> getOpponents( int gamesCount, int countryId, boolean ignoreRepeatedOpponents, int genderId ) {
        OpponentsDbHelper dbHelper = new OpponentsDbHelper( this );
        dbHelper.updateUseCount();
        List<Player> opponents = dbHelper.getRandomOpponents( gamesCount, countryId, ignoreRepeatedOpponents, genderId );
        dbHelper.close();
        return opponents;
    }

    @Override
    public boolean isSignedIn() {
        return super.isSignedIn();
    }

    @Override
    public GoogleApiClient getApiClient() {
        return super.getApiClient();
    }

    @Override
    public void beginUserInitiatedSignIn() {
        super.beginUserInitiatedSignIn();
    }

    /**
     * The win total comes from the helper plus one. It is sent to sync, stored, and added to the
     * per-week count for the current Calendar week of year. The leaderboard is updated for Play
     * builds when signed in, and achievements only after FTUE step 3.
     */
    public void onTourneyWin() {
        int numberOfWins = getTourneyHelper().getTotalTourneyWins() + 1;
        MobileSyncHistory.getInstance( getApplicationContext() ).sendEvent( "tourneyWins", 1 );
        getTourneyHelper().setTotalTourneyWins( numberOfWins );
        getTourneyHelper().setTourneyWon( true );
        Calendar calendar = Calendar.getInstance();
        int currentWeek = calendar.get( Calendar.WEEK_OF_YEAR );
        getTourneyHelper().incrementWinsPerWeek( numberOfWins, currentWeek );

        int ftueStep = getFtueStepHelper().getStep();
        if ( Config.enabled( FeatureDef.FT_PLAY_GAMES ) && ReleaseConfig.isPlay() && isSignedIn() ) {
            PlayGamesHelper.incrementLeaderboardScore( getApiClient(), getString( R.string.play_leaderboard_id ) );
        }

        if ( ftueStep > 3 ) {
            if ( Config.enabled( FeatureDef.FT_PLAY_GAMES ) && ReleaseConfig.isPlay() && isSignedIn() ) {
                getAchievementHelper().onTourneyFinished( true, getApiClient() );
            }
        }
        GoogleAnalyticsHandler.setTourneyWins( numberOfWins );
    }

    /**
     * True only when the tourney helper exists, FT_FTUE_TOURNEY_WIN_BASED is enabled, the helper
     * reports FTUE, and the FTUE step is below 6.
     */
    public boolean isFTUE() {
        boolean isFTUE = true;
        if ( getTourneyHelper() != null ) {
            if ( Config.enabled( FeatureDef.FT_FTUE_TOURNEY_WIN_BASED ) ) {
                boolean ftueDone = getTourneyHelper().isFTUE();
                boolean onlyThreeSteps = getFtueStepHelper().getStep() < 6;
                Logger.d( "tourneyHelperFtue " + ftueDone + " stepCheck " + onlyThreeSteps );
                isFTUE = ftueDone && onlyThreeSteps;
            } else {
                isFTUE = false;
            }
        } else {
            isFTUE = false;
        }
        return isFTUE;
    }

    /**
     * Cooldown is suppressed only when the exemption feature is enabled and either the FTUE is
     * still running or no game has been played beyond the FTUE count. Feature on, not FTUE, 5 FTUE
     * games and 5 total gives false; 6 total gives true. Feature off always gives true.
     */
    public boolean canHaveCooldown() {
        boolean featureEnabled = Config.enabled( FeatureDef.FT_COOLDOWN_OFF_IN_FTUE, this );
        featureEnabled = featureEnabled && COOLDOWN_OFF_IN_FTUE.get() == DimensionDef.FeatureIntegerValue.TRUE.ordinal();
        boolean gamesPlayedAfterFtue = getTourneyHelper().getGamesPlayed_FTUE() < getTourneyHelper().getGamesPlayed();
        boolean isFTUE = isFTUE();
        boolean returnValue = ( featureEnabled && isFTUE )
                || ( featureEnabled && !gamesPlayedAfterFtue ) ? false : true;
        Logger.d( "featureEnabled " + featureEnabled + " gamesPlayedAfterFtue " + gamesPlayedAfterFtue + " isFTUE " + isFTUE + " result " + returnValue );
        return returnValue;
    }

    /**
     * Both tests are needed to start the wait. The &= operator does not short-circuit, so
     * canHaveCooldown runs and logs even when no tourney is available.
     */
    public void startTourneyWait() {
        boolean hasCooldownEnabled = getTourneyHelper().isTourneyAvailable();
        hasCooldownEnabled &= canHaveCooldown();
        Logger.d( "cooldown enabled " + hasCooldownEnabled );
        if ( hasCooldownEnabled ) {
            getTourneyHelper().startTourneyWait();
        }
    }

    /**
     * Buy intentions are reported with the tourney action and the started flag is cleared. On the
     * very first tourney, an AdWords conversion is reported when the feature was available in the
     * installed version. The played count rises before the win is recorded.
     */
    public void tourneyFinished( boolean hasWon ) {
        Logger.d( " didWin " + hasWon );

        onConsumeBuyIntentions( false );
        // Reset started flag
        getTourneyHelper().setTourneyStarted( false );

        int tourneyCount = getTourneyHelper().getTotalTourneyPlayed();
        // adwords
        if ( tourneyCount == 0 ) {
            int installVersionCode = StatsHelper.getFirstLaunchVersionCode( this );
            if ( Config.available( FeatureDef.FT_ADWORDS_TRACKING, installVersionCode ) ) {
                AdWordsConversionReporter.reportWithConversionId( this.getApplicationContext(), "CONVERSION_ID", "CONVERSION_LABEL", "1.000000", true );
            }
        }
        getTourneyHelper().setTotalTourneyPlayed( tourneyCount + 1 );
        if ( hasWon ) {
            onTourneyWin();
        } else {
            getTourneyHelper().setTourneyWon( false );
        }

        // A win by a dolphin user or in a world-tour city clears the wait; every other outcome
        // asks for a cooldown, which startTourneyWait may still skip.
        if ( hasWon && getMagicHelper().isUserDolphin() ) {
            // clear wait
            getTourneyHelper().clearWait();
        } else if ( hasWon && tourneyHelper.getSelectedCity() > 0 ) {
            getTourneyHelper().clearWait();
        } else {
            startTourneyWait();
        }
        getMagicHelper().onTourneyFinished( hasWon );

        String userId = user.getFacebookId();
        // Sync upload runs only for a registered, connected Facebook user with network access and
        // the upload feature enabled. A stored has-data flag of 0 sends the validation request,
        // any other value sends the normal request, and both need canMakeRequest.
        if ( !TextUtils.isEmpty( userId )
                && MobileSyncHelper.isUserRegistered( userId, getApplicationContext() )
                && Config.enabled( FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD ) && ConnectivityUtils.hasNetworkConnection( this ) && user.isFacebookConnected() ) {
            int hasData = MobileSyncHelper.getUserHasData( getApplicationContext() );
            if ( hasData == 0 && mobileSyncHelper.canMakeRequest ) {
                mobileSyncHelper.makeMobileSyncRequestValidation();
            } else if ( mobileSyncHelper.canMakeRequest ) {
                mobileSyncHelper.makeMobileSyncRequest();
            }
        }
        // cleanup game resources
        RoundBitmapProvider.get().recycle();
        AnalyticsHelper.logEvent( "EV_TOURNAMENT_END", AnalyticsHelper.getWinParams( hasWon ) );
        GoogleAnalyticsHandler.trackTournament( EventDefinitions.ActionTournament.end, hasWon ? EventDefinitions.LabelTournament.win : EventDefinitions.LabelTournament.lose );
    }

    /**
     * With the Play Store check enabled, the sales helper is started from onUpdateAvailable when
     * that event arrives instead of here. The CDN control object is refreshed when its handler
     * exists.
     */
    public void startSync() {
        Logger.d( "has network? " + ConnectivityUtils.hasNetworkConnection( this ) );
        if ( Config.enabled( FeatureDef.FT_NAGGING_STORE_CHECK ) ) {
            GooglePlayStoreHelper.checkUpdatedVersion( getPackageName(), Utils.getAppVersionName( this ) );
        } else if ( getSalesHelper() != null ) {
            getSalesHelper().onAppStart();
        }
        if ( Config.enabled( FeatureDef.FT_CDN_CONTROL ) ) {
            ConfigHandler cHandler = getControlHandler();
            if ( cHandler != null ) {
                cHandler.refreshControlObject();
            }
        }
    }

    public PlayGamesHelper getAchievementHelper() {
        return achievementsHelper;
    }

    public ShuffleIdHelper getShuffleHelper() {
        return shuffleHelper;
    }

    /**
     * Only events sent by FacebookHelper for a user with an id sign the user into analytics;
     * profile-tracker events carry a null sender and are skipped.
     */
    @Subscribe
    public void onUserDetailsChanged( UserDetailsChangedEvent event ) {
        if ( user != null && !TextUtils.isEmpty( user.getUserId() ) && event.sender instanceof FacebookHelper ) {
            GoogleAnalyticsHandler.onUserSignIn( user );
        }
    }

    /**
     * Version update failures are only logged, so the sales helper still starts after the store
     * check.
     */
    @Subscribe
    public void onUpdateAvailable( UpdateAvailableEvent event ) {
        try {
            GooglePlayStoreHelper.updateLiveVersion( this, event.sender );
        } catch ( Exception e ) {
            Logger.e( e );
        }
        if ( getSalesHelper() != null ) {
            getSalesHelper().onAppStart();
        }
    }

    public void onBuyIntention( boolean click ) {
        if ( click ) {
            buyIntentionCountClick++;
        } else {
            buyIntentionCountView++;
        }
    }

    /**
     * Starting a tourney reports with the cooldown action and finishing with the tourney action.
     * Zero counts are skipped: 2 clicks and 3 views give two events, after which both counters are
     * 0.
     */
    public void onConsumeBuyIntentions( boolean isCooldown ) {
        EventDefinitions.ActionBuyIntention action = EventDefinitions.ActionBuyIntention.count_tourney;
        if ( isCooldown ) {
            action = EventDefinitions.ActionBuyIntention.count_cooldown;
        }
        if ( buyIntentionCountClick > 0 ) {
            GoogleAnalyticsHandler.trackBuyIntention( true, action, buyIntentionCountClick );
            buyIntentionCountClick = 0;
        }
        if ( buyIntentionCountView > 0 ) {
            GoogleAnalyticsHandler.trackBuyIntention( false, action, buyIntentionCountView );
            buyIntentionCountView = 0;
        }
    }

    public WorldTour getWorldTour() {
        return worldTour;
    }

    WorldTour worldTour;

    /**
     * Needs the container view. Below API 11 it hides using the container's token and flags 0;
     * otherwise it uses the focused view's token with HIDE_NOT_ALWAYS and does nothing when
     * nothing has focus.
     */
    public void hideSoftKeyboard() {
        View container = findViewById( R.id.container );
        if ( container != null ) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
            if ( inputMethodManager != null ) {
                if ( Build.VERSION.SDK_INT < 11 ) {
                    inputMethodManager.hideSoftInputFromWindow( container.getWindowToken(), 0 );
                } else if (getCurrentFocus() != null ) {
                    inputMethodManager.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
                }
            }
        }
    }

    /**
     * A NullPointerException while hiding is swallowed, so a bus event never crashes the activity.
     */
    @Subscribe
    public void onHideSoftKeyboard( HideSoftKeyboardEvent event ) {
        try {
            hideSoftKeyboard();
        } catch ( NullPointerException npe ) {
        }
    }

    /**
     * Debug drawer action that makes the cross-promo singleton reload its ads.
     */
    @Debug.Action
    protected void reloadAd( ) {
        MHCrossPromo.getInstance( this ).forceReload();
    }

    public MobileAppTracker getMobileTracker() { return this.mobileAppTracker; }

    /**
     * Created in onCreate from the magic helper. tourneyFinished uses its canMakeRequest flag to
     * gate sync requests, and onDestroy releases it.
     */
    MobileSyncHelper mobileSyncHelper;
}
