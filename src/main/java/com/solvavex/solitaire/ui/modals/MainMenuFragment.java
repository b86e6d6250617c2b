/*
 * Builds the main menu screen: onCreateView finds the views and wires the tournament, store and
 * more-games buttons, onViewCreated wires the sale, Facebook and bottom-menu controls and sets up
 * ads, and onActivityCreated creates the MainMenuAnimationHelper and registers with GlobalEventBus
 * so the @Subscribe handlers can refresh the world tour button, the Facebook buttons and purchase
 * state. The bottom menu's open or closed state is held in menuVisible and changed only through
 * openMenu and closeMenu, with a CountDownTimer that closes it after DELAY_AUTO_CLOSE_MENU_MS. The
 * world tour icon's position is measured after layout and handed to the map flow in a Bundle.
 * Methods marked @Debug.Action start flows such as sales, invites and stories directly.
 */
package com.solvavex.solitaire.ui.modals;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.BuySuccessfulEvent;
import com.solvavex.solitaire.events.MegaSaleEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.sales.SalesHelper;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.social.facebook.FacebookInviteFriends;
import com.solvavex.solitaire.social.facebook.og.StoryHandler;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.anim.MainMenuAnimationHelper;
import com.solvavex.solitaire.ui.anim.ViewAnimator;
import com.solvavex.solitaire.ui.views.BaseIconView;
import com.solvavex.solitaire.ui.views.CustomWebView;
import com.squareup.otto.Subscribe;
import com.vungle.sdk.VunglePub;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.core.utils.Notifier;
import net.zenvevik.evo.drawer.annotations.Debug;

public class MainMenuFragment extends AnalyticsFragment {
	/**
	 * Set when the world tour button sends the user to Facebook connect; onActivityCreated
	 * consumes it after the next layout and opens the map if the user is now connected. Being
	 * static, a value set by one instance is seen by the next instance created.
	 */
	private static boolean pendingWTClick = false;
	BaseIconView iconPlay;
	MainMenuAnimationHelper menuAnimationHelper;
	/**
	 * topMargin, leftMargin and iconSize hold the world tour icon's position on animationOverlay
	 * and its width; they stay 0 until the layout listener in onViewCreated runs, and goToMap
	 * passes whatever they hold.
	 */
	int topMargin;
	int leftMargin;
	int iconSize;
	View iconWorldTour;
	private RelativeLayout adContainerParent;
	private FrameLayout animationOverlay;
	private ViewAnimator animationHelper;
	private TextView txtMegaSaleCountdown;
	private View btnMegaSale;
	View btnStartTournament,btnOpenMagicStore;
	View btnWorldTour, btnWorldTourComingSoon;
	private View iconSettings;
	View btnOpenMenu;
	View menuContainer;
	private View btnMagnet;
	boolean hasOpenedSale = false;
	private CountDownTimer saleCountDownTimer;
	View animationScreenContainer;
	private CustomWebView mButtonWebView;
	private RelativeLayout adContainer;
	/**
	 * The two id arrays are parallel: index i of the icons matches index i of the texts, and
	 * setupMenuBar walks both with the icon array's length, so they must stay the same size and
	 * order.
	 */
	public final static int[] bottomMenuIconsResIds = {R.id.iconMainMenuBottomSettings, R.id.iconMainMenuBottomStore, R.id.iconMainMenuBottomMagnet, R.id.iconMainMenuBottomHelp};
	public final static int[] bottomMenuTextResIds = {R.id.textViewBottomMenuSettings, R.id.textViewBottomMenuStore, R.id.textViewBottomMenuMagnet, R.id.textViewBottomMenuHelp};
	/**
	 * Static view arrays shared by every instance; onCreateView overwrites each slot with the
	 * newest inflated views, and the animation helper receives them in openMenu and closeMenu.
	 */
	public final static BaseIconView[] bottomMenuIconsViews = new BaseIconView[bottomMenuIconsResIds.length];
	public final static TextView[] bottomMenuTextViews = new TextView[bottomMenuTextResIds.length];
	/**
	 * Starts true; initMenuState then closes the menu or keeps it open depending on the stored
	 * menu state.
	 */
	private boolean menuVisible = true;
	/**
	 * 10000 ms, so an open menu closes itself after ten seconds without being toggled.
	 */
	public static final long DELAY_AUTO_CLOSE_MENU_MS = 10000;
	private CountDownTimer menuAutoCloseTimer;
	/**
	 * Guards the world tour wiggle so it plays at most once per fragment instance, even though
	 * setupWorldTour reruns on Facebook events.
	 */
	private boolean animated = false;

	@Override
	protected int getLayoutId() { return R.layout.fragment_main_menu; }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		iconPlay = (BaseIconView) v.findViewById(R.id.iconStartTournament);
		menuContainer = v.findViewById(R.id.bottomMenuPlaceholder);
		this.animationScreenContainer = v.findViewById(R.id.animationScreenContainer);
		// adContainerParent is looked up only when the native sale button feature is on; otherwise
		// it stays null.
		if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_SALE_BUTTON))
			adContainerParent = (RelativeLayout) v.findViewById(R.id.adContainerParent);
		animationOverlay = (FrameLayout) v.findViewById(R.id.mainMenuAnimationOverlay);
		// animationHelper must exist before setupWorldTour below, which may call wiggle on it.
		animationHelper = new ViewAnimator(animationOverlay);
		btnStartTournament = v.findViewById(R.id.btnMainMenuStartTourney);
		btnStartTournament.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { navigationEvent(NavDef.Event.tourney_flow); } });
		btnOpenMagicStore = v.findViewById(R.id.btnOpenMagicStore);
		btnOpenMagicStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNavManager().showMagicStore(false);
			}
		});
		btnWorldTour = v.findViewById(R.id.btnMainMenuStartWorldTour);
		btnWorldTour.setEnabled(true);
		btnWorldTourComingSoon = v.findViewById(R.id.btnMainMenuStartWorldTourComingSoon);
		// The coming-soon button may be absent from a layout, so every use of it is null-checked.
		if (btnWorldTourComingSoon != null) btnWorldTourComingSoon.setEnabled(false);
		v.findViewById(R.id.btnMoreGames).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
					// Resolves the interstitial placement zone for the more-games button and hands
					// it to the nav manager to set the ad up on each click.
					String placementZone = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.MORE_GAMES_BUTTON);
					getNavManager().setupInterstitialAd(placementZone); } });
		setupWorldTour();
		View btnMenu = v.findViewById(R.id.btnExit);
		View spaceFiller = v.findViewById(R.id.spaceFiller);
		// When the layout has an exit button it is removed and spaceFiller is shown in its place;
		// spaceFiller is assumed to exist whenever btnExit does.
		if (btnMenu != null) {
			btnMenu.setVisibility(View.GONE);
			spaceFiller.setVisibility(View.VISIBLE);
		}
		btnOpenMenu = v.findViewById(R.id.btnMainMenuOpenBottomMenu);
		// API 16 and later render this button through a hardware layer; older versions keep the
		// default layer type.
		if (Build.VERSION.SDK_INT >= 16)
			btnOpenMenu.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		iconSettings = v.findViewById(R.id.iconMainMenuSettingsBig);

		for(int i=0; i < bottomMenuIconsViews.length; i++) {
			bottomMenuIconsViews[i] = (BaseIconView) v.findViewById(bottomMenuIconsResIds[i]);
		}
		for(int i=0; i < bottomMenuTextViews.length; i++) {
			bottomMenuTextViews[i] = (TextView) v.findViewById(bottomMenuTextResIds[i]);
		}
        return v;
    }
	
    /**
     * Decides whether the world tour button is shown and what a click does. When the tour is
     * available and Facebook login is mandatory but the user is not connected, the button is wired
     * to connect first only if auto login is enabled; otherwise a click opens the map. When the
     * tour is not available the button is hidden. Does nothing while getNavManager returns null.
     */
    private void setupWorldTour() {
        if (getNavManager() != null) {
			boolean available = false;
			if (getNavManager().getWorldTour().isAvailable(getNavManager())) {
				if (Config.enabled(FeatureDef.FT_WORLD_TOUR_FACEBOOK_LOGIN_MANDATORY) && !getNavManager().getAppUser().isFacebookConnected()) {
					available = true;
					if (Config.enabled(FeatureDef.FT_WORLD_TOUR_AUTO_LOGIN)) {
						btnWorldTour.setVisibility(View.VISIBLE);
						btnWorldTour.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GoogleAnalyticsHandler.track(getCategory(), "click", "facebook_disc", 0);
								GoogleAnalyticsHandler.trackButtonClick(getCategory(), "world_tour");
								// TODO: Add "world_tour" to EventDefinitions class
								navigationEvent(NavDef.Event.facebook_connect);
								// Set after firing the connect event; the layout listener in
								// onActivityCreated reads it to resume the map flow once
								// connected.
								pendingWTClick = true;
							} });
					}
				} else {
					available = true;
					btnWorldTour.setVisibility(View.VISIBLE);
					btnWorldTour.setEnabled(true);
					btnWorldTour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
							GoogleAnalyticsHandler.track(getCategory(), "click", "facebook_logged", 0);
							GoogleAnalyticsHandler.trackButtonClick(getCategory(), "world_tour");
							goToMap();
						}
					});
				}
            }
            // available stays false only when isAvailable returned false, so an unavailable tour
            // is the only case that hides the button.
            if (!available) {
				hideWorldTour();
            } else if (!animated) {
				// Errors from the archive handler are logged instead of thrown, so the menu still
				// builds; the wiggle runs only when no countries are available.
				try {
					if (getNavManager().getWorldTour().getArchiveHandler().getAvailableCountries() == 0) {
						animated = true;
						animationHelper.wiggle(btnWorldTour, 6, 3.0f, 800, null);
					}
				} catch (Exception e) {
					AnalyticsHelper.logCrashlyticsException(e);
				}
            }
        }
    }
    
	/**
	 * With no network it shows an alert and stays on the menu; otherwise the measured icon
	 * position is attached to the tourney_flow_wt event before it is fired, so the map flow can
	 * read it.
	 */
	private void goToMap() {
		if (!ConnectivityUtils.hasNetworkConnection(getNavManager())) {
			Notifier.alert(getNavManager(), getString(R.string.notifier_text_no_internet));
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("topMargin", topMargin);
			bundle.putInt("leftMargin", leftMargin);
			bundle.putInt("iconSize", iconSize);
			NavDef.Event.tourney_flow_wt.setArgs(bundle);
			navigationEvent(NavDef.Event.tourney_flow_wt);
		}
	}
	
	/**
	 * INVISIBLE keeps the button's space so the coming-soon button can appear in its place; GONE
	 * removes it from the layout entirely.
	 */
	private void hideWorldTour() {
		if (Config.enabled(FeatureDef.FT_WORLD_TOUR_COMING_SOON)) {
			btnWorldTour.setVisibility(View.INVISIBLE);
			if (btnWorldTourComingSoon != null) btnWorldTourComingSoon.setVisibility(View.VISIBLE);
		} else {
			btnWorldTour.setVisibility(View.GONE);
		}
	}

	/**
	 * Only updates from FacebookHelper matter here; onUserDetailsChanged receives the same event
	 * type and updates the Facebook buttons.
	 */
	@Subscribe public void onFacebook(UserDetailsChangedEvent event) {
		if (event.sender instanceof FacebookHelper) setupWorldTour(); }

    @Override
    public String getScreenName() { return "Main Menu"; }

    @Override
    protected EventDefinitions.Category getCategory() { return EventDefinitions.Category.main_menu; }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The helper must exist before setMagnetIcon reads the magnet state here and before any
		// menu open or close; btnMagnet was already assigned in onViewCreated.
		menuAnimationHelper = new MainMenuAnimationHelper(getNavManager());
		setMagnetIcon(menuAnimationHelper.isMagnetActive());
		renderFacebookButton();
		// Registration here is paired with unregister in onDetach; until then none of the
		// @Subscribe handlers run.
		GlobalEventBus.get().register(this);

		checkChurning();

		final View view = getView();
		if (view != null) {
			// One-shot listener: it removes itself on the first layout pass, using the pre-16
			// method name on older versions.
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= 16) {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					// The flag is cleared before checking, so a pending click is consumed once
					// whether or not the user connected; the map opens 160 ms later only when
					// connected.
					if (pendingWTClick) {
						pendingWTClick = false;
						if (getNavManager().getAppUser().isFacebookConnected()) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									goToMap();
								}
							}, 160);
						}
					}
				}
			});
		}
	}

	@Debug.Action
	protected void checkChurning() {
	    boolean isBuyer = MagicHelper.isUserBuyer(getNavManager());
        if (getNavManager() != null && getNavManager().checkChurningOffer(isBuyer)) {
            navigationEvent(NavDef.Event.churning_offer);
        }
    }

	@Debug.Action
	public void megaSale() {
		// Asks MagicHelper to update the sale; the resulting MegaSaleEvent, if one is posted,
		// reaches onMegaSale.
		getNavManager().getMagicHelper().updateSale();
	}
    
	@Debug.Action
	public void showSharing() {
		navigationEvent(NavDef.Event.share);
	}
    
	@Debug.Action
	public void showInvite() {
		// Fires the invite_disconnect and invite_facebook_friends events together.
		navigationEvent(NavDef.Event.invite_disconnect, NavDef.Event.invite_facebook_friends);
	}
	@Debug.Action
	public void showOgStory() {
		StoryHandler.doPublishExplicitImplicitFlow(getNavManager(), DimensionId.resultTourneyWinOGStory, new Runnable() {
			@Override
			public void run() {
				Logger.d("finished post OG");
			}
		});
	}
	@Debug.Action
	public void finishFTUE() {
		// Setting 10 total wins lets the debug menu skip straight past the early tournament flow.
		getNavManager().getTourneyHelper().setTotalTourneyWins(10);
	}	
	@Debug.Action
	protected void showStandardMap() {
		navigationEvent(NavDef.Event.tourney_flow_wt);
	}

	/**
	 * Rebuilds the sale button and countdown from MagicHelper's current sale state.
	 */
	@Subscribe public void onMegaSale(MegaSaleEvent event) {
		reloadSaleState(); }

	@Subscribe public void onUserDetailsChanged(UserDetailsChangedEvent event) {
		if (event.sender instanceof FacebookHelper) renderFacebookButton(); }
    
	@Debug.Action
	public void toggleImmersive() {
		toggleHideyBar();
	}

	@Debug.Action
	public void makeNonPayer() {
		getNavManager().getMagicHelper().setUserBuyer(false);
		getNavManager().getMagicHelper().setUserDolphin(false);
	}

   	/**
   	 * A purchase refreshes the cross-promotion parameters; skipped when there is no nav manager.
   	 */
   	@Subscribe public void onBuyOccured(BuySuccessfulEvent bse) {
   		if (getNavManager() != null)
   			getNavManager().refreshXPromoParams();
   	}

	/**
	 * Both Facebook buttons are INVISIBLE while the user is connected so they keep their layout
	 * space, and VISIBLE otherwise.
	 */
	private void renderFacebookButton() {
		if (getNavManager() != null){
			findViewById(R.id.btnFbConnect).setVisibility(getNavManager().getAppUser().isFacebookConnected() ? View.INVISIBLE : View.VISIBLE);
			TextView btnFBFreeMaxicPoints = (TextView)findViewById(R.id.btnFreeMagic);
			if (btnFBFreeMaxicPoints != null) {
				btnFBFreeMaxicPoints.setVisibility(getNavManager().getAppUser().isFacebookConnected() ? View.INVISIBLE : View.VISIBLE);
                // Turns every space into a line break, so "a b c" becomes "a\nb\nc"; text already
                // converted has no spaces, so repeated calls leave it unchanged.
                String editedString = btnFBFreeMaxicPoints.getText().toString().replaceAll(" ", "\n");
                btnFBFreeMaxicPoints.setText(editedString);
			}
		}
	}
	
    /**
     * When a sale is active the button is shown and a timer counts down from saleEnd minus the
     * current time, ticking every 1000 ms and hiding the button when it finishes; with no sale the
     * button is removed with GONE.
     */
    private void reloadSaleState() {
    	final boolean isSale = getNavManager().getMagicHelper().isSaleActive();
    	if (isSale) {
    		long saleDuration = getNavManager().getMagicHelper().getSaleEnd() - System.currentTimeMillis();
    		btnMegaSale.setVisibility(View.VISIBLE);
    		saleCountDownTimer = new CountDownTimer(saleDuration, 1000)
    		{
    			public void onTick(long millisUntilFinished) {
					// Ticks can arrive after the fragment is removed, so the view is only updated
					// while it is added.
					if (isAdded()) {
						txtMegaSaleCountdown = (TextView)btnMegaSale.findViewById(R.id.tvMegaSaleCountdown);
						// Formats as minutes:seconds, e.g. 125000 ms gives 2 minutes and 125 - 120
						// = 5 seconds, shown as "02:05"; minutes are not capped at 59, so three
						// hours shows "180:00". Locale.US keeps the digits ASCII.
						txtMegaSaleCountdown.setText(String.format(Locale.US,"%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
							TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
					}
    			}
                public void onFinish() {
    		    	btnMegaSale.setVisibility(View.INVISIBLE);
    			}
    		}.start();
    	} else {
    		btnMegaSale.setVisibility(View.GONE);
    	}
    }
    
    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// btnMegaSale must be assigned before reloadSaleState runs below.
		this.btnMegaSale = findViewById(R.id.btnMegaSale);
		this.btnMegaSale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getNavManager().showMagicStore(false);
			}
		});
		
		this.btnOpenMenu.setOnClickListener(new View.OnClickListener() {
			// Toggling is posted to the button's queue so it runs after the current click has been
			// dispatched.
			@Override public void onClick(View v) { btnOpenMenu.post(new Runnable() { @Override public void run() { toggleMenu(); }}); } });

		this.adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		// setupMenuBar runs after onCreateView has filled menuContainer and the static bottom-menu
		// view arrays.
		setupMenuBar();
		// Wait until animationOverlay view is drawn to get the position
		this.iconWorldTour = findViewById(R.id.iconWorldTour);
		animationOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					animationOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this); } 
				else { animationOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this); }
				
				// The fragment's view may already be gone when layout finishes, so nothing is
				// measured then.
				if (getView() ==  null) return;
				
				iconWorldTour = findViewById(R.id.iconWorldTour);
				// Get position on animationOverlay
				int[] pos = AnimationUtils.getViewLocation(iconWorldTour, animationOverlay);
				topMargin = pos[1];
				leftMargin = pos[0];
				// Only the width is recorded, so the map flow receives one size for the icon.
				iconSize = iconWorldTour.getWidth();
			}
		});
		this.findViewById(R.id.btnFbConnect).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { navigationEvent(NavDef.Event.facebook_connect); } });
		
		View btnFbFreeMagic = findViewById(R.id.btnFreeMagic);
		if (btnFbFreeMagic != null) btnFbFreeMagic.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { navigationEvent(NavDef.Event.facebook_connect); } });
		reloadSaleState();

		// Both the banner and the main-menu interstitial are set up here; onResume repeats only
		// the banner setup.
		if (getNavManager() != null && adContainer != null) {
			String placementZone = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_BANNER, AdsPlacementDef.AdUnitPlacement.MAIN_MENU);
			getNavManager().setupAdContainer(adContainer, placementZone, this);
			placementZone = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.MAIN_MENU);
			getNavManager().setupInterstitialAd(placementZone);
		}
	}

	/**
	 * Hides the bottom menu and its items until the container's first layout, then initMenuState
	 * decides whether it shows open or closed, and wires magnet, settings, help and store clicks
	 * so each also closes the menu.
	 */
	public void setupMenuBar() {
		this.menuContainer = findViewById(R.id.bottomMenuPlaceholder);
		this.menuContainer.setVisibility(View.INVISIBLE);
		
		this.btnMagnet = findViewById(R.id.btnMagnet);
		this.menuContainer.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { toggleMenu(); } });

		this.btnMagnet.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				menuAnimationHelper.setMagnetActive(!menuAnimationHelper.isMagnetActive());
				setMagnetIcon(menuAnimationHelper.isMagnetActive());
				// Half a second after toggling the magnet, the menu closes with animation if it is
				// still open.
				handler.postDelayed(new Runnable() { @Override public void run() {	if (menuVisible) closeMenu(true); } }, 500);
				// Analytics failures are logged so they cannot break the magnet toggle.
				try {
					GoogleAnalyticsHandler.trackBaseClick(getCategory(), EventDefinitions.ActionButton.magnet, btnMagnet);
				} catch (Exception e) {
					AnalyticsHelper.logCrashlyticsException(e);
				}
			}
		});

		this.findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of these buttons is only enabled while the menu is open, so toggleMenu here
				// closes it before navigating.
				toggleMenu();
				navigationEvent(NavDef.Event.settings);
			}
		});

		this.findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
				navigationEvent(NavDef.Event.tutorial);
			}
		});

		View magicStoreButtonInOptions = findViewById(R.id.btnStore);
		if (magicStoreButtonInOptions != null) {
			magicStoreButtonInOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleMenu();
					getNavManager().showMagicStore(false);
				}
			});
		}

		// Items start INVISIBLE; the animation helper is given these views when the menu opens.
		for (int i = 0; i < bottomMenuIconsResIds.length; i++) {
			findViewById(bottomMenuIconsResIds[i]).setVisibility(View.INVISIBLE);
			findViewById(bottomMenuTextResIds[i]).setVisibility(View.INVISIBLE);
		}
		menuContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					menuContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					menuContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// When initOrientation is set the container stays hidden another 500 ms before its
				// state is applied.
				if (initOrientation) {
					menuContainer.setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							initMenuState();
						}
					}, 500);
				} else {
					initMenuState();
				}
			}
		});
	}
	/**
	 * Applies the stored menu state: 0 closes the menu at once without animation and opens it with
	 * animation 2 s later, 2 just closes it, and 1 leaves it open with the auto-close timer
	 * running. Any other value leaves it open with no timer. Returns early once the fragment has
	 * no activity.
	 */
	private void initMenuState() {
		menuContainer.setVisibility(View.VISIBLE);
		if (getActivity() == null) return;
		int menuState = GameConfigHelper.getMenuState(getActivity());
		if (menuState  == 0) {
			closeMenu(false);
			// The delayed open is skipped if the fragment has lost its activity by then.
			handler.postDelayed(new Runnable() { @Override public void run() { if (getActivity() != null) openMenu(true); } }, 2000);
		} else if (menuState  == 2) {
			closeMenu(false);
		} else if (menuState  == 1) {
			startAutoCloseTimer(DELAY_AUTO_CLOSE_MENU_MS);
		}
	}

	private void toggleMenu() {
		if (menuVisible) closeMenu(true);
		else openMenu(true);
	}

	/**
	 * Animates the menu open, restarts the ten-second auto-close timer and enables the menu
	 * buttons; updatePrefs is passed on to the animation helper. isOnTablet is always false here.
	 */
	private void openMenu(final boolean updatePrefs) {
		menuAnimationHelper.registerOnOpen(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) return;
			}
		});

		boolean isOnTablet = false;
		menuAnimationHelper.moveAndRotate(updatePrefs, btnOpenMenu, iconSettings, menuContainer, bottomMenuIconsViews, bottomMenuTextViews, animationScreenContainer, isOnTablet);
		startAutoCloseTimer(DELAY_AUTO_CLOSE_MENU_MS);
		// Before API 16 the parent is invalidated explicitly after the animation is started.
		if (Build.VERSION.SDK_INT < 16) ((View) menuContainer.getParent()).invalidate();
		menuVisible = true;
		setMenuButtonsEnabled(menuVisible);
	}

	/**
	 * Cancels any auto-close timer first so it cannot fire a second close, then asks the animation
	 * helper to close the menu and disables the menu buttons.
	 */
	private void closeMenu(final boolean updatePrefs) {
		cancelAutoCloseTimer();
		if (!updatePrefs) {
			// If update prefs is false, hide the menu right away without animations.
			menuContainer.setVisibility(View.INVISIBLE);
		}
		menuAnimationHelper.closeMenu(updatePrefs, btnOpenMenu, iconSettings, menuContainer, bottomMenuIconsViews, bottomMenuTextViews, animationScreenContainer, false, false);
		if (Build.VERSION.SDK_INT < 16) ((View) menuContainer.getParent()).invalidate();
		menuVisible = false;
		setMenuButtonsEnabled(menuVisible);
	}
	
	/**
	 * Keeps the menu's buttons enabled only while menuVisible is true.
	 */
	private void setMenuButtonsEnabled(boolean enabled) {
		this.btnMagnet.setEnabled(enabled);
		this.findViewById(R.id.btnExit).setEnabled(enabled);
		this.findViewById(R.id.btnSettings).setEnabled(enabled);
		this.findViewById(R.id.btnHelp).setEnabled(enabled);
		this.findViewById(R.id.btnStore).setEnabled(enabled);
	}
	
	/**
	 * Picks the on or off drawable and dot colour for the magnet icon from active.
	 */
	private void setMagnetIcon (boolean active) {
		BaseIconView iconMagnet = (BaseIconView) btnMagnet.findViewById(R.id.iconMainMenuBottomMagnet);
		iconMagnet.setIconResource(active ? getResources().getDrawable(R.drawable.btn_menu_bar_magnet_on) : getResources().getDrawable(R.drawable.btn_menu_bar_magnet_off));
		iconMagnet.setDotColorId(active ? R.color.magnet_on : R.color.magnet_off);
	}
	
	public void cancelAutoCloseTimer() {
		if (menuAutoCloseTimer != null) {
			menuAutoCloseTimer.cancel();
			menuAutoCloseTimer = null;
		}
	}
	
	/**
	 * Any running timer is cancelled first, so at most one auto-close timer exists; the 5000 ms
	 * tick interval is unused since onTick is empty.
	 */
	public void startAutoCloseTimer(long time) {
		cancelAutoCloseTimer();
		menuAutoCloseTimer = new CountDownTimer(time, 5000L) {
			@Override public void onTick(long millisUntilFinished) { }
			@Override public void onFinish() {
				// The timer outlives the view, so it does nothing once the fragment is detached or
				// has no nav manager.
				if (!isAdded() || getNavManager() == null) return;
				if (menuVisible) closeMenu(true);
			}
		};
		menuAutoCloseTimer.start();
	}

	@Override public boolean onBackPressed() {
	    // Stores menu state 2 so the next initMenuState shows the menu closed.
	    GameConfigHelper.setMenuState(getNavManager(), 2);
		return super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d("onResume ");
		// The banner is set up again on every resume; state 2 is stored and the auto-close timer
		// stopped.
		if (getNavManager() != null && adContainer != null) {
			String placementZone = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_BANNER, AdsPlacementDef.AdUnitPlacement.MAIN_MENU);
			getNavManager().setupAdContainer(adContainer, placementZone, this);
		}
        GameConfigHelper.setMenuState(getNavManager(), 2);
		cancelAutoCloseTimer();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The sale countdown is cancelled so it stops ticking once the fragment is detached.
		if (saleCountDownTimer != null) {
			saleCountDownTimer.cancel();
			saleCountDownTimer = null;
		}
		GameConfigHelper.setMenuState(getNavManager(), 2);
		cancelAutoCloseTimer();
		// Unregistering is wrapped so a bus failure is logged instead of breaking detach.
		try { GlobalEventBus.get().unregister(this); } catch (Exception e) {
			AnalyticsHelper.logCrashlyticsException(e);
		}
	}
	
	@Debug.Action
	public void showAppInvites() {
		// Opens the app invite dialog for the current user's Facebook id.
		FacebookInviteFriends.showAppInviteDialog(getNavManager(), getNavManager().getAppUser().getFacebookId());
	}
	@Debug.Action
	public void showDebugSaleBanner() {
		// Debug mode is switched on before fetching the Day10 sale info keyed by install time.
		getNavManager().getSalesHelper().setDebug(true);
		getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper.NonPayerSale.Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
	}
	@Debug.Action
	public void showDebugSale() {
		getNavManager().getSalesHelper().setDebug(true);
		SaleInfo saleInfo = getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper.NonPayerSale.Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
		// Replaces the dolphin SKU on the fetched sale info before showing it in the Debug display
		// type.
		saleInfo.setSku_dolphin("40_magic_dolphins_sale");
		getNavManager().showModalFragment(SalesFragment.get(SalesFragment.DisplayType.Debug, saleInfo));
	}
	@Debug.Action
	public void showSale1() {
		// showSale1 and showSale2 turn debug mode off and show the Day10 or Day16 sale as an
		// EndTourney modal.
		getNavManager().getSalesHelper().setDebug(false);
		SaleInfo saleInfo = getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper.NonPayerSale.Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
		getNavManager().showModalFragment(new SalesFragment().setParams(SalesFragment.DisplayType.EndTourney, saleInfo));
	}
	@Debug.Action
	public void showSale2() {
		getNavManager().getSalesHelper().setDebug(false);
		SaleInfo saleInfo = getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper.NonPayerSale.Day16, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
		getNavManager().showModalFragment(new SalesFragment().setParams(SalesFragment.DisplayType.EndTourney, saleInfo));
	}
	@Debug.Action
	public void testAchievments() {
		getNavManager().getAchievementHelper().checkAchievements(getNavManager().getApiClient(), false);
	}
	
	@Debug.Action
	public void checkVungleVersion() {
		// Shows the ad SDK's version string in a plain dialog.
		String version = VunglePub.getVersionString();
		AlertDialog.Builder builder =  new AlertDialog.Builder(getNavManager());
		builder.setMessage(version);
		builder.create();
		builder.show();
	}
}
