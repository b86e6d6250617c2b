/*
 * Shows a sale offer inside a web view, built on the magic store fragment's purchase handling.
 * get() packs the sale and display type into arguments, and setParams restores them.
 * onActivityCreated creates a button used as the clicked view for purchases, fills in a sale from
 * the sales helper if none was given, and locks rotation. loadItems looks up prices for the sale
 * SKUs, with an optional dolphin override, and wires the web view's buy button and load callback
 * before loading the sale URL. The display type drives back-press behaviour, buy-intention
 * tracking and the screen name.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.views.BaseButton;
import com.solvavex.solitaire.ui.views.CustomWebView;

import net.zenvevik.android.utils.Logger;

@SuppressLint("ValidFragment")
public class SalesFragment extends MagicStoreFragment {
    /**
     * get() stores these as ordinals, so reordering the constants changes what stored arguments
     * decode to.
     */
    public enum DisplayType {AppStart, InGame, InCooldown, EndTourney, BuyIntention, Debug};
    /**
     * Used when neither arguments nor setParams supply a type.
     */
    DisplayType mType = DisplayType.InCooldown;
    private boolean mTransparrent = false;

    SaleInfo mSaleInfo;
    CustomWebView mSaleWebView;
    private BaseButton  baseView;

    public static SalesFragment get(DisplayType type, SaleInfo saleInfo) {
        SalesFragment fragment = new SalesFragment();
        Bundle args = new Bundle();
        args.putSerializable("sale_info", saleInfo);
        args.putInt("display_type", type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setParams(Bundle b) {
        super.setParams(b);

        if(b.containsKey("display_type")) {
            // Decodes the ordinal written by get() back into the enum constant.
            mType = DisplayType.values()[b.getInt("display_type")];
        }
        if(b.containsKey("sale_info")) {
            mSaleInfo = (SaleInfo) b.getSerializable("sale_info");
        }
    }

    public SalesFragment setParams(DisplayType type, SaleInfo sale){
        this.mType = type;
        setSale(sale);
        return this;
    };

    public SalesFragment setSale(SaleInfo info){
        this.mSaleInfo = info;
        return this;
    };

    public SalesFragment setTransparrent(boolean transparrent) {
        this.mTransparrent = transparrent;
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created in code instead of taken from the layout; it is passed to onClickStoreItem as
        // the clicked view with an orange background.
        baseView = new BaseButton(getActivity()) {
            @Override
            public int getBackgroundId() {
                return R.drawable.bg_button_orange_universal;
            }
        };
        initSale();
        setCanRotate(false);
    }

    protected void initSale() {
        // In local-debug mode the sale is left as is. Otherwise a sale is fetched only when none
        // was supplied, chosen by whether the user is a buyer.
        if (!getNavManager().getSalesHelper().isLocalDebug() && mSaleInfo == null) {
            setSale(getNavManager().getSalesHelper().getCurrentSale(getNavManager().getMagicHelper().isUserBuyer()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkValid();
        if (getNavManager() != null && getNavManager().getMagicHelper() != null) {
            // Store-open tracking is skipped when the nav manager or magic helper is missing.
            GoogleAnalyticsHandler.trackMagicStore(getNavManager().getCurrentGameRound(), EventDefinitions.ActionStore.open, EventDefinitions.LabelStore.sale, getNavManager().getMagicHelper().getAvailableMagic());
        }
    }

    public boolean checkValid() {
        boolean out = true;
        return out;
    }

    @Override
    protected void loadItems() {
        if (checkValid()) {
            mSaleWebView = findViewById(R.id.webview, CustomWebView.class);
            MagicStoreItem newItem = getNavManager().getMagicHelper().getMagicItem(mSaleInfo.getSku());

            MagicStoreItem oldItem = getNavManager().getMagicHelper().getMagicItem(mSaleInfo.getOldSku());


            // For dolphin users with the feature on, both prices come from the dolphin SKU, so old
            // and new prices show the same value.
            if (Config.enabled(FeatureDef.FT_ENABLE_DOLPHIN_SALE_PACKAGE) && getNavManager().getMagicHelper().isUserDolphin()) {
                MagicStoreItem dolphin = getNavManager().getMagicHelper().getMagicItem(mSaleInfo.getSku_dolphin());
                if (dolphin != null) {
                    newItem = dolphin;
                    oldItem = dolphin;
                }
            }


            // An SKU with no store item shows an empty price string.
            mSaleWebView.setPrices(newItem != null ? newItem.getPriceDisplay() : "", oldItem != null ? oldItem.getPriceDisplay() : "");
            mSaleWebView.setup(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyClicked();
                }
            }, new CustomWebView.IOnFinish() {
                @Override
                public void onSuccess() {
                    // The page can finish loading after the fragment is removed, so onLoad runs
                    // only while it is added.
                    if (SalesFragment.this.isAdded()){
                        mSaleWebView.onLoad();
                    }
                }
            }, mTransparrent);
            String url = getWebViewUrl();
            mSaleWebView.loadUrl(url);
        }
    }

    private String getWebViewUrl(){
        String out = getNavManager().getSalesHelper().getWebViewUrl(mSaleInfo, true);
        Logger.d("getWebViewUrl:" + out);
        return out;
    }

    private void onBuyClicked(){

        // A purchase needs both a sale and its SKU; the event is logged with true after the store
        // click is handed on.
        if (mSaleInfo != null && mSaleInfo.getSku() != null) {
            MagicStoreItem item = getNavManager().getMagicHelper().getMagicItem(mSaleInfo.getSku());
            onClickStoreItem(baseView, item);
            AnalyticsHelper.logEvent("EV_SALE", AnalyticsHelper.getSaleParams(true, mSaleInfo));
        }
    }

    @Override
    public boolean onBackPressed() {
        MainActivity act = getNavManager();
        boolean out = false;
        if (act != null) {
            // In Debug mode back reloads the sale and reports the press as handled instead of
            // closing.
            if (mType == DisplayType.Debug){
                loadItems();
                out = true;
            } else {
                if(mSaleInfo != null && mSaleInfo.getSku() != null) {
                    // Logged with false to record that the sale was dismissed without buying.
                    AnalyticsHelper.logEvent("EV_SALE", AnalyticsHelper.getSaleParams(false, mSaleInfo));
                }
                // Restores rotation locked in onActivityCreated before the superclass handles
                // closing.
                setCanRotate(true);
                out = super.onBackPressed();
            }

        }
        return out;
    }

    @Override
    public String getScreenName() {
        // E.g. "Sale InGame " followed by the SKU; empty when there is no sale or SKU.
        return mSaleInfo != null && mSaleInfo.getSku() != null ? "Sale " + mType.name() + " " +  mSaleInfo.getSku() : "";
    }

    @Override
    protected EventDefinitions.Category getCategory() {
        return EventDefinitions.Category.store_sale;
    }

    @Override
    public boolean trackBuyIntention() {
        boolean out = true;
        // EndTourney and BuyIntention never track buy intention; other types defer to the
        // superclass.
        if (mType == DisplayType.EndTourney || mType == DisplayType.BuyIntention) {
            out = false;
        }
        out = !out ? false : super.trackBuyIntention();
        return out;
    }

    @Override
    protected boolean isBuyIntention() {
        return mType == DisplayType.BuyIntention;
    }

}
