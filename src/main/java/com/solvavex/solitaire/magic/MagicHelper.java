/*
 * Keeps the player's magic balance, split into free and purchased counts, in one SharedPreferences
 * file, along with paying status, the day of the last free claim, a sale countdown and pending
 * rewards. Spending takes from the free balance first and then the purchased one. Each balance
 * change is committed at once, sent to MobileSyncHistory and announced as a
 * MagicAmountChangedEvent on the global event bus. A purchase with a positive quantity marks the
 * user as a buyer, and as a dolphin when its USD price or pack size is large enough. Winning
 * games, then tourneys, counts down toward extending a sale end timestamp by one hour.
 */
package com.solvavex.solitaire.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazon.device.iap.model.Receipt;
import com.facebook.appevents.AppEventsLogger;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.MagicAmountChangedEvent;
import com.solvavex.solitaire.events.MegaSaleEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.helpers.CurrencyConverter;
import com.solvavex.solitaire.helpers.sdk.GrowMobileSDK;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.sync.MobileSyncHistory;
import com.solvavex.solitaire.ui.MainActivity;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

/**
 * Subclasses supply buyItem and may set iabAvailable. Instance methods that touch preferences need
 * a non-null activity, because getSharedPrefs(Context) calls context.getSharedPreferences
 * directly.
 */
public abstract class MagicHelper {
	/**
	 * Every preference key below lives in this single file, opened with mode 0 (private to the
	 * app).
	 */
	private static final String FILE_PREFS_MAGIC = "magic_prefs";

	private static final String PREF_MAGIC_PURCHASED = "magic";
	private static final String PREF_MAGIC_FREE = "magic_free";
	private static final String PREF_BUYER = "user_byer";
	private static final String PREF_DOLPHIN = "user_dolphin";
    /**
     * Stores the claim day as the year, the zero-based month and the day of month joined with no
     * separators or padding.
     */
    private static final String PREF_LAST_FREE_MAGIC = "last_claim";
    private static final String PREF_USED_MAGIC_INGAME = "used_magic_ingame";
    private static final String PREF_CURRENT_ROUND_USED_MAGIC = "current_round_used_magic";

	private static final String PREF_MAGIC_REWARD_INVITE = "magic_reward_invite";
	private static final String PREF_MAGIC_REWARD_LEADERBOARD = "magic_reward_leaderboard";

	/**
	 * Default returned for the free balance while its key has never been written, so a fresh
	 * install starts with 5 free magic.
	 */
	public static final int FREE_MAGIC_AT_REGISTRATION = 5;
	private static final String PREF_SALE_END_TIMESTAMP = "sale_end";
	/**
	 * Starts at FIRST_SALE_GAMES. It is set to -1 once the game phase of the sale countdown is
	 * done, and that value gates onTourneyFinished.
	 */
	private static final String PREF_SALE_TICKS_GAME = "sale_ticks_game";
	private static final String PREF_SALE_TICKS_TOURNEY = "sale_ticks_tourney";
	/**
	 * Threshold in cents. updatePayingStatus divides it by 100 before comparing it with a USD
	 * price.
	 */
	public static final IntegerDimension MIN_PACK_VALUE_DOLPHIN = new IntegerDimension(DimensionId.dolphin_conversion, DimensionDef.IntegerKey.minPackValueDolphinCents);
	private static final int SALE_TOURNEYS = 10;
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
	 */
	public static final int SALE_DURATION = 1000 * 60 * 60 * 1;
	/**
	 * Pack quantity that marks a dolphin when no usable USD price is available.
	 */
	public static final int MIN_PACK_SIZE_DOLPHIN = 10;
	private static final int FIRST_SALE_GAMES = 5;
	protected Activity act;

	/**
	 * Extra SKUs merged into getSkuList. They stay null, and are skipped, until init is called.
	 */
	private Set<String> scheduledSku;
	private boolean pendingFreeMagic;

    protected boolean iabAvailable = false;
	protected StoreItemsHelper storeItemsHelper;


	public MagicStoreItem getMagicItem(String mSKU) {
		MagicStoreItem item = storeItemsHelper.getStoreItem(mSKU);
		return item;
	}

	public void setPendingFreeMagic(boolean pendingFreeMagic) {
		this.pendingFreeMagic = pendingFreeMagic;
	}
	public boolean isFreeMagicPending () {
		return pendingFreeMagic;
	}

	/**
	 * Returns false without tracking if addFreeMagic throws; otherwise it tracks the free magic
	 * gained and returns true.
	 */
	public boolean addReward(int magicReward, EventDefinitions.LabelMagicIn magicIn) {
        boolean ok = false;
        try {
            addFreeMagic(magicReward);
        } catch (Exception e) {
            return ok;
        }
		GoogleAnalyticsHandler.trackMagicInFree(magicIn, magicReward);
		return true;
	}


	public Activity getActivity() {
		return act;
	}

	protected void setActivity(Activity act) {
		this.act = act;
	}

	public StoreItemsHelper getStoreItemsHelper() {
		return storeItemsHelper;
	}

	public void setStoreItemsHelper(StoreItemsHelper storeItemsHelper) {
		this.storeItemsHelper = storeItemsHelper;
	}

	/**
	 * Creates a default StoreItemsHelper, which init(Set, StoreItemsHelper) can later replace.
	 */
	public MagicHelper(Activity act) {
		setActivity(act);
		storeItemsHelper = new StoreItemsHelper();

	}

    /**
     * Swaps in the given helper before storing the scheduled SKUs.
     */
    public void init(Set<String> scheduledSku, StoreItemsHelper storeItemsHelper) {
		this.storeItemsHelper = storeItemsHelper;
        init(scheduledSku);
		
	}

	public void init(Set<String> scheduledSku) {
		this.scheduledSku = scheduledSku;
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}



	public interface PurchaseCallback {
        public void onComplete(boolean ok);
    }

    public abstract void buyItem(MagicStoreItem item, PurchaseCallback callback);

    public boolean isIabAvailable() {
        return iabAvailable;
    }

	public List<String> getSkuList() {
		// Concatenates the SKU arrays in a fixed order: payer, non-payer, scheduled, dolphin sale
		// (only when that feature is on), zero-magic and upsell. Duplicates are kept.
		List<String> skuList = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.store_item_sku)));
		List<String> skuListNonPayer = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.store_item_sku_nonpayer)));

		skuList.addAll(skuListNonPayer);

		if (scheduledSku != null) {
			skuList.addAll(scheduledSku);
		}
		if (Config.enabled(FeatureDef.FT_ENABLE_DOLPHIN_SALE_PACKAGE)) {
			List<String> skuListDolphinSale = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(
					R.array.store_item_dolphin_sale)));
			skuList.addAll(skuListDolphinSale);
		}
		List<String> skuListZeroMagic = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.store_item_sku_offer_zero_magic)));
		skuList.addAll(skuListZeroMagic);

		List<String> skuListUpsell = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.store_item_sku_offer_upsell)));
		skuList.addAll(skuListUpsell);
		return skuList;
	}

	/**
	 * Passes the current sale and dolphin state so the helper can choose which items to return.
	 */
	public List<MagicStoreItem> getStoreItems() {
		return storeItemsHelper.getStoreItems(isSaleActive(), isUserDolphin());
	}

	public List<MagicStoreItem> getZeroMagicStoreItems() {
		return storeItemsHelper.getZeroMagicStoreItems(isUserDolphin());
	}

	public List<MagicStoreItem> getUpsellStoreItems() {
		List<MagicStoreItem> magicItems = storeItemsHelper.getUpsellItems(isUserDolphin());
		return magicItems;
	}

	/**
	 * Calls getStoreItems twice, and each call re-reads the sale end and dolphin flag from
	 * preferences.
	 */
	public boolean hasStoreItems() {
		return isIabAvailable() && getStoreItems() != null && getStoreItems().size() != 0;
	}



	/**
	 * isPurchase is true only for a positive purchased addition. Spends and server overwrites post
	 * false.
	 */
	private void broadcastMagicAmountChanged(boolean isPurchase) {
		GlobalEventBus.get().post(new MagicAmountChangedEvent(this, isPurchase));
	}

	private SharedPreferences getSharedPrefs() {
		return getSharedPrefs(getActivity());
	}

	private static SharedPreferences getSharedPrefs(Context context) {
		return context.getSharedPreferences(FILE_PREFS_MAGIC, 0);
	}

    /**
     * Returns false on a null context. Otherwise it returns true when no claim is stored or the
     * stored string differs from today's string, built the same way claimFreeMagic builds it.
     */
    public static boolean isFreeMagicAvailable(Context context) {
        if (context == null) {
            return false;
        }
        String lastClaimStr = context.getSharedPreferences(FILE_PREFS_MAGIC, 0).getString(PREF_LAST_FREE_MAGIC, null);
        if (lastClaimStr != null) {
            Calendar today = Calendar.getInstance();
            String todayStr = String.format(Locale.US, "%d%d%d", today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            if (lastClaimStr.equals(todayStr)) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Clears the pending flag, records today's claim string, logs the event and then adds one free
	 * magic, which commits, syncs and broadcasts.
	 */
	public void claimFreeMagic() {
        setPendingFreeMagic(false);
        SharedPreferences.Editor sp = getSharedPrefs().edit();
        Calendar today = Calendar.getInstance();
        String todayStr = String.format(Locale.US, "%d%d%d", today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        sp.putString(PREF_LAST_FREE_MAGIC, todayStr);
        // apply writes asynchronously, unlike the commit calls used by the balance setters.
        sp.apply();
		AnalyticsHelper.logEvent("EV_FREE_MAGIC_CLAIMED");
        int freeMagic =1;
        addFreeMagic(freeMagic);
        // GA event for reporting magic Free claim
        if (getActivity() != null) {
            // The activity must be a MainActivity, or this cast throws.
            MainActivity activity = (MainActivity) getActivity();
            int currentGameRound = activity.getCurrentGameRound();
            GoogleAnalyticsHandler.trackMagicInClaim(currentGameRound, freeMagic);
        }
        
    }

	/**
	 * Free plus purchased. A player who never received or spent any magic gets 5 + 0 = 5.
	 */
	public int getAvailableMagic() {
		return getAvailableFreeMagic(getActivity()) + getAvailablePurchasedMagic(getActivity());
	}

	public static int getAvailableFreeMagic(Context context) {
        return getSharedPrefs(context).getInt(PREF_MAGIC_FREE, FREE_MAGIC_AT_REGISTRATION);
	}

	public static int getAvailablePurchasedMagic(Context context) {
		return getSharedPrefs(context).getInt(PREF_MAGIC_PURCHASED, 0);
	}

    /**
     * Becomes true once either key has been written, even if its value is 0.
     */
    public boolean hasStoredMagic() {
        return getSharedPrefs().contains(PREF_MAGIC_PURCHASED) || getSharedPrefs().contains(PREF_MAGIC_FREE);
    }

    public boolean hasUsedMagicInGame() {
        return getSharedPrefs().getBoolean(PREF_USED_MAGIC_INGAME, false);
    }

    public void setMagicUsedInGame(boolean value) {
        getSharedPrefs().edit().putBoolean(PREF_USED_MAGIC_INGAME, value).commit();
    }
    
    public int getCurrentRoundMagic() {
        return getSharedPrefs().getInt(PREF_CURRENT_ROUND_USED_MAGIC, 0);
    }
    
    /**
     * commit writes synchronously, so an immediate read sees the new count.
     */
    public void setCurrentRoundMagic(int amount) {
        getSharedPrefs().edit().putInt(PREF_CURRENT_ROUND_USED_MAGIC, amount).commit();
    }
    
    /**
     * Read, add, write. For example, 2 already used plus an amount of 3 stores 5.
     */
    public void incrementCurrentRoundMagic(int amount) {
        setCurrentRoundMagic(getCurrentRoundMagic() + amount);
    }

    /**
     * Spends one unit and returns false only when the combined balance is 0 or less. The purchased
     * path goes through addMagicPurchased with quantity -1, so it also tracks a purchase amount of
     * -1 and broadcasts with isPurchase false; updatePayingStatus is skipped because the quantity
     * is not positive.
     */
    public boolean useMagic() {
		Context context = getActivity();
        if (getAvailableMagic() <= 0) {
            return false;
        }
        MagicStoreItem item = new MagicStoreItem("oneUnitItem");
        item.setQuantity(-1);
		if (getAvailableFreeMagic(context) > 0) {
            addFreeMagic(-1);
        } else {
        	addMagicPurchased(item);
        }
        return true;
	}

	/**
	 * Adds the item quantity to the purchased balance, which is negative for spends. It then
	 * updates paying status for positive quantities, sends a sync event and broadcasts.
	 */
	public void addMagicPurchased(MagicStoreItem item) {
		int amount = item.getQuantity();
		Context context = getActivity();

		GoogleAnalyticsHandler.trackMagicInPurchase(amount);
		SharedPreferences.Editor sp = getSharedPrefs().edit();
		int magic = getAvailablePurchasedMagic(context);
		// Clamps at zero. A balance of 2 changed by -5 stores 0, while the log line below still
		// prints the unclamped -3.
		sp.putInt(PREF_MAGIC_PURCHASED, Math.max(magic + amount, 0)).commit();
		if (item.getQuantity() > 0) {
			updatePayingStatus(item);
		}
		MobileSyncHistory.getInstance(context).sendEvent("purchasedMagic", amount);
        Logger.d("send magic purchased changed event to eventQueue. Amount "+amount);
        Logger.i("Purchased magic amount changed by", amount, "new value:", magic + amount);
		if(amount>0) {
			broadcastMagicAmountChanged(true);
		}else {
			broadcastMagicAmountChanged(false);

		}
	}

	/**
	 * Same clamp-at-zero rule as the purchased balance, and it always broadcasts with isPurchase
	 * false.
	 */
	public void addFreeMagic(int amount) {
		Context context = getActivity();
		int magic = getAvailableFreeMagic(context);
		getSharedPrefs().edit().putInt(PREF_MAGIC_FREE, Math.max(magic + amount, 0)).commit();
		MobileSyncHistory.getInstance(context).sendEvent("freeMagic", amount);
        Logger.d("send magic free changed event to eventQueue. Amount "+amount);
        Logger.i("Free magic amount changed by", amount, "new value:", magic + amount);
		broadcastMagicAmountChanged(false);

    }
    /**
     * Server values replace the balance instead of adding to it, and negatives are stored as 0. No
     * MobileSyncHistory event is sent, unlike with the add methods.
     */
    public void setMagicPurchasedFromServer(int amount){
		getSharedPrefs().edit().putInt(PREF_MAGIC_PURCHASED, Math.max(amount, 0)).commit();
		Logger.i("Purchased magic amount from server is set at", amount, "new value:", amount);
		broadcastMagicAmountChanged(false);
	}
	public void setMagicFreeFromServer(int amount){
        getSharedPrefs().edit().putInt(PREF_MAGIC_FREE, Math.max(amount, 0)).commit();
        Logger.i("Free magic amount from server is set at", amount, "new value:", amount);
		broadcastMagicAmountChanged(false);
	}

	public void addTestMagic(int count) {
	}

    public boolean isUserDolphin() {
        return getSharedPrefs().getBoolean(PREF_DOLPHIN, false);
    }
    public static boolean isUserDolphin(Context context) {
        return context.getSharedPreferences(FILE_PREFS_MAGIC, 0).getBoolean(PREF_DOLPHIN, false);
    }
    
    /**
     * Dolphin takes priority over payer, and anyone with neither flag is non_payer.
     */
    public static EventDefinitions.PayingStatus getStatus(Context context) {
        EventDefinitions.PayingStatus status = EventDefinitions.PayingStatus.non_payer;
        if (isUserDolphin(context)) {
            status = EventDefinitions.PayingStatus.dolphin;
        } else if (isUserBuyer(context)) {
            status = EventDefinitions.PayingStatus.payer;
        }
        return status;
    }

    public void setUserDolphin(boolean value) {
        getSharedPrefs().edit().putBoolean(PREF_DOLPHIN, value).commit();
        if(value) {
            GoogleAnalyticsHandler.setPayingStatus(EventDefinitions.PayingStatus.dolphin);
            GlobalEventBus.get().post(new UserDetailsChangedEvent(this).setPayingStatus(EventDefinitions.PayingStatus.dolphin));
        }
    }

    /**
     * A dolphin always counts as a buyer, even if the buyer flag was never set.
     */
    public static boolean isUserBuyer(Context context) {
        return context.getSharedPreferences(FILE_PREFS_MAGIC, 0).getBoolean(PREF_BUYER, false) || isUserDolphin(context);
    }
    
    public boolean isUserBuyer() {
        return getSharedPrefs().getBoolean(PREF_BUYER, false) || isUserDolphin();
    }

    /**
     * Compares the int with enum ordinals. Any other value, including non_payer's ordinal, changes
     * nothing. It only ever sets flags to true and posts no UserDetailsChangedEvent.
     */
    public static void setUserPayingStatus(Context context, int status) {
    	if(status==EventDefinitions.PayingStatus.payer.ordinal()) {
    		getSharedPrefs(context).edit().putBoolean(PREF_BUYER, true).commit();
    		GoogleAnalyticsHandler.setPayingStatus(EventDefinitions.PayingStatus.payer);
    	}
    	else if(status==EventDefinitions.PayingStatus.dolphin.ordinal()){
    		getSharedPrefs(context).edit().putBoolean(PREF_DOLPHIN, true).commit();
    		GoogleAnalyticsHandler.setPayingStatus(EventDefinitions.PayingStatus.dolphin);

    	}
    			
    }

    public boolean isUserNonPayer() {
        return !isUserBuyer();
    }

	/**
	 * Checks if the sale is active
	 */
	public static boolean isSaleActive(Context context) {
		// The comparison is strict, so the sale is over at exactly saleEnd. The default of 0 means
		// no sale.
		long saleEnd = getSaleEnd(context);
		long now = System.currentTimeMillis();
		return saleEnd > now;
	}

	public boolean isSaleActive() {
		long saleEnd = getSaleEnd();
		long now = System.currentTimeMillis();
		return saleEnd > now;
	}

	/**
	 * Gets the stored timestamp of the end of the sale, or 0 if no sale was
	 * ever started.
	 */
	public long getSaleEnd() {
		return getSaleEnd(getActivity());
	}
	public static long getSaleEnd(Context context) {
		return getSharedPrefs(context).getLong(PREF_SALE_END_TIMESTAMP, 0);
	}

	/**
	 * The counter starts at 5. Each successful game stores one less, and a failed game leaves it
	 * unchanged. On the fifth win, 1 becomes 0, the counter is set to -1, the tourney counter is
	 * set to 10 and a sale starts. Later calls see -1 - 1 = -2 and return at once.
	 */
	public void onGameFinished(boolean success) {
		int ticks = getSharedPrefs().getInt(PREF_SALE_TICKS_GAME, FIRST_SALE_GAMES);
		ticks--;
		if (ticks < 0) {
			return;
		}
		if (success) {
			if (ticks == 0) {
				getSharedPrefs().edit().putInt(PREF_SALE_TICKS_GAME, -1).commit();
				getSharedPrefs().edit().putInt(PREF_SALE_TICKS_TOURNEY, SALE_TOURNEYS).commit();
				updateSale();
			} else {
				getSharedPrefs().edit().putInt(PREF_SALE_TICKS_GAME, ticks).commit();
			}
		}
	}

	/**
	 * Runs only after the game phase has stored -1. Each tourney win counts down from 10; at 0 the
	 * counter resets to 10 and the sale is extended, so this repeats every 10 wins.
	 */
	public void onTourneyFinished(boolean success) {
		int gamesTicks = getSharedPrefs().getInt(PREF_SALE_TICKS_GAME, FIRST_SALE_GAMES);
		if (gamesTicks >= 0) {
			return;
		}
		if (success) {
			int ticks = getSharedPrefs().getInt(PREF_SALE_TICKS_TOURNEY, SALE_TOURNEYS);
			ticks--;
			if (ticks == 0) {
				getSharedPrefs().edit().putInt(PREF_SALE_TICKS_TOURNEY, SALE_TOURNEYS).commit();
				updateSale();
			} else {
				getSharedPrefs().edit().putInt(PREF_SALE_TICKS_TOURNEY, ticks).commit();
			}
		}
	}

	/**
	 * Reads the tourney counter whether or not the game phase is done. For example, 3 remaining
	 * and tourneyWins 3 returns true.
	 */
	public static boolean lessThanOrEqualUntilMegaSale(Context context, int tourneyWins) {
		int ticks = getSharedPrefs(context).getInt(PREF_SALE_TICKS_TOURNEY, SALE_TOURNEYS);
		return ticks <= tourneyWins;

	}

	/**
	 * An active sale is lengthened rather than restarted: 20 minutes left becomes 80. Otherwise
	 * the sale ends one hour from now. A MegaSaleEvent is posted in both cases.
	 */
	public void updateSale() {
		long saleEnd;
		if (isSaleActive()) {
			saleEnd = getSaleEnd() + SALE_DURATION;
		} else {
			saleEnd = System.currentTimeMillis() + SALE_DURATION;
		}
		getSharedPrefs().edit().putLong(PREF_SALE_END_TIMESTAMP, saleEnd).commit();
		GlobalEventBus.get().post(new MegaSaleEvent(this, true));
	}

	public void refresh() {

	}

	/**
	 * Revenue trackers are called only when the currency is non-empty and the price is positive.
	 * Two of them also need a MainActivity context. Exceptions in that block are logged, so the
	 * analytics calls after the catch still run.
	 */
	public static void trackPurchase(Context context, MagicStoreItem item, Object receipt, boolean isUserBuyer) {
		try {
			String currencyCode = item.getCurrency();
			double price = item.getPriceValue();
			if (TextUtils.isEmpty(currencyCode) || price <= 0) {
				// Invalid data
			} else {
				// Tracking GrowthMobile (Revenue Logging - Purchases)
				if (Config.enabled(FeatureDef.FT_GROWMOBILE)) {
					GrowMobileSDK.reportInAppPurchase(currencyCode, (float) price);
				}
				if (Config.enabled(FeatureDef.FT_FACEBOOK_APP_EVENTS) && context instanceof MainActivity) {
					AppEventsLogger fac_logger = AppEventsLogger.newLogger(context);
					// Currency.getInstance expects an upper-case ISO code and throws for unknown
					// codes; the catch below handles that.
					fac_logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currencyCode.toUpperCase()));
				}
				if (Config.enabled(FeatureDef.FT_TUNE) && context instanceof MainActivity) {
					MobileAppTracker mobileTracker = ((MainActivity) context).getMobileTracker();
					if (mobileTracker != null) {
						MATEvent event = new MATEvent("purchase").withRevenue(price).withCurrencyCode(currencyCode);
						// Purchase can have receipt or google iab purchase
						if (receipt instanceof Purchase) {
							event = event.withReceipt(((Purchase) receipt).getOriginalJson(), ((Purchase) receipt).getSignature());
						}
						mobileTracker.measureEvent(event);
					}
				}
			}

		} catch (Exception e) {
			Logger.e(e);
			AnalyticsHelper.logCrashlyticsException(e);
		}
		GoogleAnalyticsHandler.trackMagicBought("Magic Store", item, true, isUserBuyer);
		GoogleAnalyticsHandler.trackMagicStore(EventDefinitions.ActionBuy.bought, item.getId());
		// The receipt's runtime type picks which ecommerce overload runs. Any other type,
		// including null, is skipped.
		if (receipt instanceof Receipt) {
			GoogleAnalyticsHandler.doTrackEccomerce(item, (Receipt) receipt, ReleaseConfig.getPlatform());
		} else if (receipt instanceof Purchase) {
			GoogleAnalyticsHandler.doTrackEccomerce(item, (Purchase) receipt, ReleaseConfig.getPlatform());
		}

	}

	/**
	 * Setting false writes the flag but posts no status event.
	 */
	public void setUserBuyer(boolean value) {
		getSharedPrefs().edit().putBoolean(PREF_BUYER, value).commit();
		if(value) {
			GoogleAnalyticsHandler.setPayingStatus(EventDefinitions.PayingStatus.payer);
			GlobalEventBus.get().post(new UserDetailsChangedEvent(this).setPayingStatus(EventDefinitions.PayingStatus.payer));
		}
	}

	/**
	 * Always marks the buyer first. A converted USD price at or above the threshold marks a
	 * dolphin; for example, 999 cents gives 9.99, so a 9.99 USD pack qualifies. If conversion
	 * throws, price stays null and the pack-size rule below decides.
	 */
	private void updatePayingStatus(MagicStoreItem item) {

		setUserBuyer(true);
		Double price = null;
		try {
			price  = CurrencyConverter.convertToUSD(item.getCurrency(), item.getPriceValue());
			int minPackValueDolphin = MIN_PACK_VALUE_DOLPHIN.get();
			Logger.d("minPackValueDolphin "+minPackValueDolphin);
			// Dividing by 100F keeps the fractional cents that integer division would drop.
			if (price >= minPackValueDolphin/100F) {
				setUserDolphin(true);
			}

		}catch (Exception e){
			AnalyticsHelper.logCrashlyticsException(e);
		}
		// Without a usable USD price, fall back to the pack size
		if (price == null || price < 0 ) {
			if (item.getQuantity() >= MIN_PACK_SIZE_DOLPHIN) {
				setUserDolphin(true);
				return;
			}
		}
	}

	


	public static int getPendingRewardInvite(Context context) {
		return getSharedPrefs(context).getInt(PREF_MAGIC_REWARD_INVITE, 0);
	}

	public static void setPendingRewardInvite(Context context, int reward) {
		// apply is asynchronous, so the value may not be on disk yet when this returns.
		getSharedPrefs(context).edit().putInt(PREF_MAGIC_REWARD_INVITE, reward).apply();
	}

	public static int getPendingRewardLeaderboard(Context context, int place) {
		// Each place has its own key, so place 2 reads "magic_reward_leaderboard_2" and defaults
		// to 0.
		return getSharedPrefs(context).getInt(PREF_MAGIC_REWARD_LEADERBOARD+"_" + place, 0);
	}

	public static void setPendingRewardLeaderboard(Context context, int place, int reward) {
		getSharedPrefs(context).edit().putInt(PREF_MAGIC_REWARD_LEADERBOARD+"_" + place, reward).apply();
	}

}
