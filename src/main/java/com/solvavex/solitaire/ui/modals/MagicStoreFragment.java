/*
 * Shows the magic store as a vertical list of magic packs for sale, which can end with one free
 * pack, and runs purchases and analytics from it. onResume calls loadItems, which builds one row
 * per item through getRowView and wires each buy button to onClickStoreItem. onClickStoreItem
 * calls buyItem and then logs analytics. buyItem hands paid items to MagicHelper and gets
 * onBuyCompleted back through a callback. The purchaseFlowStarted flag blocks a second flow until
 * that callback or the next loadItems clears it. On close, onBackPressed logs the close and may
 * redirect to a buy-intention sale when a buy was clicked without success.
 */
package com.solvavex.solitaire.ui.modals;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdsPlacementDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.churning_offers.PurchaseHistory;
import com.solvavex.solitaire.events.BuySuccessfulEvent;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.sales.BuyIntentionSale;
import com.solvavex.solitaire.sales.SalesHelper;

import java.util.List;
import java.util.Locale;

import net.zenvevik.core.utils.Notifier;

public class MagicStoreFragment extends AnalyticsFragment implements EventDefinitions {

    /**
     * Icons run from the largest pack icon down, and getImageResource maps a row position to an
     * entry: position 0 gets icon_store_magic_5 and position 4 gets icon_store_magic_1.
     */
    private int[] iconResIds = new int[]{R.drawable.icon_store_magic_5, R.drawable.icon_store_magic_4,
            R.drawable.icon_store_magic_3, R.drawable.icon_store_magic_2, R.drawable.icon_store_magic_1};
    protected LinearLayout itemContainer;
    /**
     * Set from free-magic availability when the activity is created and from the purchase result
     * in onBuyCompleted; while it is true, trackBuyIntention neither tracks nor reports intention.
     */
    protected boolean purchasedOrClaimedFree = false;

    /**
     * Becomes true only in the paid branch of buyItem, so a reported buy intention always means a
     * paid purchase was started.
     */
    protected boolean clickedBuyButton = false;
    protected MagicHelper magicHelper;
    /**
     * Keeps buyItem from starting a second flow; loadItems and onBuyCompleted clear it.
     */
    protected boolean purchaseFlowStarted;
    private boolean isSale;
    /**
     * Static, so every store fragment instance shares it: the category of the last store that does
     * not report itself as a buy-intention screen.
     */
    private static Category sLastStore;

    /**
     * The free pack is built from null, with quantity 1 and the free flag, which makes inflateView
     * pick the free row layout and buyItem take the claim path.
     */
    private MagicStoreItem getFreeStoreItem() {
        MagicStoreItem item = new MagicStoreItem(null);
        item.setFree(true);
        item.setQuantity(1);
        return item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        itemContainer = findViewById(R.id.itemContainer, LinearLayout.class);

        // Closing goes through onBackPressed first, so close tracking and the possible
        // buy-intention redirect run before an interstitial is prepared for the after-shop-closed
        // placement.
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                String placementZone = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.AFTER_SHOP_CLOSED);
                getNavManager().setupInterstitialAd(placementZone);
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here pairs with the unregister in onDetach, so bus events reach the fragment
        // only between activity creation and detach.
        GlobalEventBus.get().register(this);
        magicHelper = getNavManager().getMagicHelper();
        purchasedOrClaimedFree = MagicHelper.isFreeMagicAvailable(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GlobalEventBus.get().unregister(this);
    }

    /**
     * When nothing was bought or claimed, this reports to analytics and to the nav manager whether
     * a buy was clicked, and returns that flag. Otherwise it returns false and tracks nothing.
     * onBackPressed uses a true result to offer the buy-intention sale.
     */
    public boolean trackBuyIntention() {
        if (!purchasedOrClaimedFree) {
            GoogleAnalyticsHandler.trackBuyIntention(clickedBuyButton, getCategory());
            if (getNavManager() != null) {
                getNavManager().onBuyIntention(clickedBuyButton);
            }
            return clickedBuyButton;
        } else
            return false;
    }


    /**
     * Always false in this class, so setBuyIntentionCategory records the category and
     * onBuyCompleted skips the buy-intention-bought tracking unless an override returns true.
     */
    protected boolean isBuyIntention() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Items are rebuilt on every resume, which also clears purchaseFlowStarted, so a flow
        // still open when the fragment paused cannot block new purchases.
        loadItems();
    }


    protected Category getCategory() {
        return Category.store;
    }

    protected void loadItems() {
        purchaseFlowStarted = false;

        if (magicHelper.isSaleActive()) {
            ((TextView) findViewById(R.id.ribbonContainer).findViewById(R.id.txtRibbon)).setText(R.string.modal_store_title);
        } else {
            ((TextView) findViewById(R.id.ribbonContainer).findViewById(R.id.txtRibbon)).setText(R.string.button_use_magic);
        }

        List<MagicStoreItem> items = magicHelper.getStoreItems();
        isSale = false;
        // Rows from an earlier load are removed so that repeated resumes do not stack duplicate
        // rows.
        itemContainer.removeAllViews();
        int size;

        final boolean freeMagic = MagicHelper.isFreeMagicAvailable(getActivity());
        // With free magic available, the last store item is left out and the free pack takes its
        // slot. For example, a list of 5 shows 4 paid rows plus a free row at position 4.
        if (freeMagic) {
            size = items.size() - 1;
        } else {
            size = items.size();
        }
        for (int i = 0; i < size; ++i) {
            View v = getRowView(i, items.get(i));
            isSale = items.get(i).isMegaDay();
            // Zero height with weight 1 gives every row an equal share of the container height.
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            itemContainer.addView(v);
        }

        if (freeMagic) {
            View v = getRowView(size, getFreeStoreItem());
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            itemContainer.addView(v);
        }

    }

    protected View inflateView(int position, final MagicStoreItem item) {
        final View v;
        if (item.isFree()) {
            v = getActivity().getLayoutInflater().inflate(R.layout.item_store_row_free, itemContainer, false);
        } else {
            v = getActivity().getLayoutInflater().inflate(R.layout.item_store_row, itemContainer, false);
        }
        return v;
    }

    /**
     * Positions past the table reuse the last icon; with five icons, position 7 gets
     * iconResIds[4].
     */
    protected int getImageResource(int position) {
        return position < iconResIds.length ? iconResIds[position] : iconResIds[iconResIds.length - 1];
    }

    /**
     * The purchase starts before analytics, and tracking errors are caught and sent to
     * Crashlytics, so they cannot stop the buy.
     */
    protected void onClickStoreItem(View v, final MagicStoreItem item) {
        buyItem(item);
        try {
            GoogleAnalyticsHandler.trackBaseClick(getCategory(),
                    item.isFree() ?
                            ActionButton.claim :
                            ActionButton.buy,
                    v,
                    item.getQuantity());
            GoogleAnalyticsHandler.trackMagicStore(ActionBuy.buy, item.getId());
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }

    /**
     * Produces a two-line button label: the buy-now text above the item's display price.
     */
    protected String getBuyNowText(MagicStoreItem item) {
        return String.format(Locale.US, "%s\n%s", getString(R.string.buy_now), item.getPriceDisplay());
    }

    /**
     * The free and paid row layouts share every view id looked up here.
     */
    private View getRowView(int position, final MagicStoreItem item) {
        final View v = inflateView(position, item);
        int imageRes = getImageResource(position);
        ((ImageView) v.findViewById(R.id.imgItemIcon)).setImageResource(imageRes);
        ((TextView) v.findViewById(R.id.txtMagicQuantity)).setText(String.valueOf(item.getQuantity()));
        // Paid items show the buy-now text with price. A free item keeps the layout's label, and
        // for a Facebook-connected user its compound drawables are removed and the text is
        // centred.
        if (!item.isFree()) {
            ((Button) v.findViewById(R.id.btnBuyMagic)).setText(getBuyNowText(item));
        } else if (getNavManager().getAppUser().isFacebookConnected()) {
            ((Button) v.findViewById(R.id.btnBuyMagic)).setCompoundDrawables(null, null, null, null);
            ((Button) v.findViewById(R.id.btnBuyMagic)).setGravity(Gravity.CENTER);
        }
        v.findViewById(R.id.btnBuyMagic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickStoreItem(view, item);
            }
        });
        // The tag carries the quantity as text on the same view that onClickStoreItem passes to
        // trackBaseClick.
        v.findViewById(R.id.btnBuyMagic).setTag(String.valueOf(item.getQuantity()));

        // The debug quantity view is optional in the layouts, hence the null check.
        TextView debugMagicQuantity = (TextView) v.findViewById(R.id.txtMagicQuantityDebug);
        if (debugMagicQuantity != null) {
            debugMagicQuantity.setText(String.valueOf(item.getQuantity()));
        }

        // During a sale the extra-free label is INVISIBLE, so it still takes space and the rows
        // stay aligned; otherwise GONE removes it from layout.
        if (isSale) {
            v.findViewById(R.id.txtExtraFree).setVisibility(View.INVISIBLE);

        } else {
            v.findViewById(R.id.txtExtraFree).setVisibility(View.GONE);
        }
        if (item.isMegaDay()) {

            // The label shows when the mega-day quantity is at least double the original: an
            // original of 50 with quantity 100 shows it, with quantity 90 it stays hidden.
            if (item.getQuantity() >= item.getOriginalQuantity() * 2) {
                v.findViewById(R.id.txtExtraFree).setVisibility(View.VISIBLE);
            }
            // A changed quantity shows the original next to it, struck through; an unchanged
            // quantity hides the original.
            if (item.getOriginalQuantity() != item.getQuantity()) {
                TextView txtOriginalQuantity = (TextView) v.findViewById(R.id.txtOriginalQuantity);
                txtOriginalQuantity.setText(String.valueOf(item.getOriginalQuantity()));

                txtOriginalQuantity.setPaintFlags(txtOriginalQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                v.findViewById(R.id.txtOriginalQuantity).setVisibility(View.GONE);
            }
        } else {
            v.findViewById(R.id.txtOriginalQuantity).setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Close tracking sits in a try, so analytics errors are only logged. The back press is
     * consumed and replaced by navigation to the buy-intention sale only when trackBuyIntention,
     * the feature flag and the sale's canShow all agree; otherwise the parent handles it.
     */
    @Override
    public boolean onBackPressed() {
        try {
            GoogleAnalyticsHandler.trackMagicStore(getNavManager().getCurrentGameRound(),
                    ActionStore.close,
                    getLabel(),
                    getNavManager().getMagicHelper().getAvailableMagic());
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        if (trackBuyIntention() && Config.enabled(FeatureDef.FT_STORE_BUY_INTENTION) && BuyIntentionSale.getInstance().canShow(getNavManager())) {
            navigationEvent(NavDef.Event.finish, NavDef.Event.store_sale_buy_intention);
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Chooses the analytics label by runtime class, so subclasses report zeromagic, upsell or sale
     * without overriding this method; any other class reports normal.
     */
    public LabelStore getLabel() {
        LabelStore label = LabelStore.normal;
        if (this instanceof MagicStoreZeroFragment) {
            label = LabelStore.zeromagic;
        } else if (this instanceof MagicStoreUpsellFragment) {
            label = LabelStore.upsell;
        } else if (this instanceof SalesFragment) {
            label = LabelStore.sale;
        }
        return label;
    }

    /**
     * Does nothing while a flow is running. A paid item marks the buy click and locks the flow
     * until MagicHelper calls back. A free item never locks the flow: a Facebook-connected user
     * claims at once, the list reloads and an interstitial is prepared; otherwise the claim is
     * marked pending and the user is sent to Facebook connect.
     */
    public void buyItem(final MagicStoreItem item) {
        if (!purchaseFlowStarted) {
            if (!item.isFree()) {
                clickedBuyButton = true;
                purchaseFlowStarted = true;
                magicHelper.buyItem(item, new MagicHelper.PurchaseCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        onBuyCompleted(item, success);
                    }
                });
            } else {
                if (getNavManager().getAppUser().isFacebookConnected()) {
                    magicHelper.claimFreeMagic();
                    loadItems();
                    String placementZone = getNavManager().getAdPlacementZone(AdsPlacementDef.AdUnitType.MOBILE_INTERSTITIAL, AdsPlacementDef.AdUnitPlacement.AFTER_MAGIC_FREE);
                    getNavManager().setupInterstitialAd(placementZone);
                } else {
                    magicHelper.setPendingFreeMagic(true);
                    navigationEvent(NavDef.Event.facebook_connect);
                }
            }
        }
    }

    /**
     * Runs from MagicHelper's purchase callback. Both outcomes unlock the flow and record whether
     * something was bought. The failure alert is shown only while an activity is attached.
     */
    protected void onBuyCompleted(MagicStoreItem item, boolean success) {
        purchasedOrClaimedFree = success;
        purchaseFlowStarted = false;
        if (!success && getActivity() != null) {
            Notifier.alert(getActivity(), getString(R.string.purchase_error));
        }
        if (success) {
            // On success the screen may move to the upsell store. It then posts
            // BuySuccessfulEvent, refreshes the day-10 sale info from the install time, stores the
            // purchase with the magic count read at this point and logs the purchase event.
            if (Config.enabled(FeatureDef.FT_OFFER_UPSELL)) {
                onUpsell();
            }
            GlobalEventBus.get().post(new BuySuccessfulEvent(null));
            getNavManager().getSalesHelper().getAssetSaleInfo(SalesHelper.NonPayerSale.Day10, StatsHelper.getAppInstallUtcTimeSeconds(getNavManager()));
            PurchaseHistory purchaseHistory = PurchaseHistory.getInstance(getNavManager().getApplicationContext());
            int magicInventory = magicHelper.getAvailableMagic();
            purchaseHistory.storePurchase(getNavManager().getApplicationContext(), item, magicInventory);
            AnalyticsHelper.logEvent("EV_MAGIC_STORE", AnalyticsHelper.getMagicPurchaseParams(item));
            if (isBuyIntention()) {
                GoogleAnalyticsHandler.trackBuyIntentionBought(getBuyIntentionCategory());
            }
        } else {
            GoogleAnalyticsHandler.trackMagicStore(ActionBuy.buy_fail, item.getId());
        }
    }


    /**
     * Screens that report buy intention leave the stored value alone, so the store that led to
     * them stays recorded.
     */
    protected void setBuyIntentionCategory() {
        if (!isBuyIntention()) {
            sLastStore = getCategory();
        }
    }

    protected Category getBuyIntentionCategory() {
        return sLastStore;
    }

    /**
     * Navigates to the upsell store only when a nav manager exists and the upsell list is
     * non-empty; a null or empty list leaves the store open.
     */
    private void onUpsell() {
        if (getNavManager() != null &&
                getNavManager().getMagicHelper().getUpsellStoreItems() != null &&
                getNavManager().getMagicHelper().getUpsellStoreItems().size() != 0) {
            navigationEvent(NavDef.Event.finish, NavDef.Event.store_upsell);
        }
    }

    @Override
    public String getScreenName() {
        return "Magic Store";
    }

}
