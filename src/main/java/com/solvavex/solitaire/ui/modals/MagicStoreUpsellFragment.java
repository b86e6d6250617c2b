/*
 * Shows a single upsell offer taken from MagicHelper and buys it through the purchase flow
 * inherited from MagicStoreFragment. loadItems picks the first upsell item, or the first regular
 * store item when there are no upsell items, once per instance. It writes that item's quantity,
 * original quantity and price into the layout. The buy button uses that item, or alerts that the
 * store is unavailable when none was found. A successful purchase closes the screen through
 * onBackPressed.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.models.MagicStoreItem;

import java.util.List;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.core.utils.Notifier;

public class MagicStoreUpsellFragment extends MagicStoreFragment {
    /**
     * Set once by loadItems and then kept, so later resumes do not change the offer.
     */
    MagicStoreItem storeItem;
    View btnBuyMagic;

    @Override
    public String getScreenName() {
        return "Magic Store Upsell";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_upsell;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) findViewById(R.id.ribbonContainer).findViewById(R.id.txtRibbon)).setText("Magic Offer");

        setExtraText();

        this.btnBuyMagic = findViewById(R.id.btnBuyMagic);
        this.btnBuyMagic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (storeItem != null) {
                    onClickStoreItem(btnBuyMagic, storeItem);
                } else {
                    if (getNavManager() != null) {
                        Notifier.alert(getNavManager(), getString(R.string.notifier_text_magic_store_unavailable));
                    }
                }
            }
        });

        // Replaces the close listener set by the parent, so closing here prepares no interstitial.
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onResume() {
        Logger.d("onResume");
        // super.onResume runs loadItems first; the open event is tracked only when the nav manager
        // and its magic helper both exist.
        super.onResume();
        if (getNavManager() != null && getNavManager().getMagicHelper() != null) {
            GoogleAnalyticsHandler.trackMagicStore(getNavManager().getCurrentGameRound(),
                    ActionStore.open,
                    LabelStore.upsell,
                    getNavManager().getMagicHelper().getAvailableMagic());
        }
    }

    @Override
    protected void onBuyCompleted(MagicStoreItem item, boolean success) {
        // The parent's handling (tracking, purchase history, success event) runs first; only a
        // success then closes the offer.
        super.onBuyCompleted(item, success);
        if (success) {
            onBackPressed();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void loadItems() {
        // Works only until an item is found. When both lists are empty, storeItem stays null and
        // the next resume tries again.
        if (storeItem == null) {
            purchaseFlowStarted = false;

            List<MagicStoreItem> items = magicHelper.getUpsellStoreItems();

            if (items.size() == 0) {
                // fall back to the regular store packages
                items = magicHelper.getStoreItems();
            }

            if (items.size() == 0) {
                return;
            }

            storeItem = items.get(0);
            applyStoreItem(storeItem);
        }
    }

    protected void applyStoreItem(MagicStoreItem item) {
        // Uses getView(), so this needs the view to exist, which holds when it is reached from
        // onResume.
        if (item != null) {
            ((TextView) getView().findViewById(R.id.txtMagicQuantity)).setText(String.valueOf(item.getQuantity()));
            ((TextView) getView().findViewById(R.id.txtMagicQuantityOld)).setText(String.valueOf(item.getOriginalQuantity()));
            ((TextView) getView().findViewById(R.id.txtPrice)).setText(item.getPriceDisplay());
        }
    }

    // first four characters get the "plus" style, the rest the extra style
    protected void setExtraText() {
        String extra = getResources().getString(R.string.store_magic_upsell_extra);
        TextView tv = (TextView) getView().findViewById(R.id.txtExtra);
        SpannableString text = new SpannableString(extra);
        // The string needs at least four characters for the first span's range of 0 to 4.
        text.setSpan(new TextAppearanceSpan(getView().getContext(), R.style.TxtPlus100), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new TextAppearanceSpan(getView().getContext(), R.style.TxtExtra), 4, extra.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(text, TextView.BufferType.SPANNABLE);
    }

    protected Category getCategory() {
        return Category.store_upsell;
    }

    /**
     * Without a buy click this returns false without calling the parent, so no intention is
     * tracked; with a click, the parent's purchased check and tracking apply.
     */
    public boolean trackBuyIntention() {
        return clickedBuyButton && super.trackBuyIntention();
    }
}
