/*
 * Shows the zero-magic store as three fixed rows already present in the layout, instead of
 * inflated rows. loadItems takes the zero-magic items from MagicHelper, falls back to the regular
 * store items with a logged exception when there are not exactly three, and fills row_1 to row_3
 * through its own getRowView. getRowView binds quantity, price and a click handler that leads into
 * onClickStoreItem. The middle row is marked popular, and backgrounds differ on tablet UI.
 * Purchases, analytics and close handling come from MagicStoreFragment.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.models.MagicStoreItem;

import java.util.List;

public class MagicStoreZeroFragment extends MagicStoreFragment {
    TextView mTitle;
    /**
     * getRowView looks rows up by position, so position 0 binds row_1.
     */
    public static final int[] childIds = new int[]{R.id.row_1, R.id.row_2, R.id.row_3};

    /**
     * A 0 entry means no icon: the first row sets no image and, on non-tablet UI, hides its icon
     * view.
     */
    private int[] iconResIds = new int[]{0, R.drawable.icon_store_magic_4, R.drawable.icon_store_magic_1};
    private int[] itemResIds = new int[]{R.drawable.bg_store_item_1, R.drawable.bg_store_item_2, R.drawable.bg_store_item_3};
    /**
     * Only the first row has a tablet-specific background; the other two match the phone set.
     */
    private int[] itemResIdsTablet = new int[]{R.drawable.bg_store_item_1_tablet, R.drawable.bg_store_item_2, R.drawable.bg_store_item_3};
    /**
     * Hides the parent's LinearLayout field of the same name; parent code that uses that field
     * never sees this one.
     */
    private RelativeLayout itemContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store_zero;
    }

    /**
     * Does not call the parent's onViewCreated, so the parent's container is never set and its
     * close listener, with its interstitial setup, is not installed. Closing here only runs
     * onBackPressed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.ribbonContainer).findViewById(R.id.txtRibbon)).setText(R.string.button_use_magic);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        itemContainer = findViewById(R.id.items, RelativeLayout.class);
        mTitle = findViewById(R.id.bodyTitle, TextView.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On small or landscape screens the body title is hidden; the null check covers a layout
        // without that view.
        if ((Utils.isSmall(getActivity()) || Utils.isLandscape(getActivity())) && mTitle != null) {
            mTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private List<MagicStoreItem> getStoreItems() {
        return magicHelper.getZeroMagicStoreItems();
    }

    @Override
    protected void loadItems() {
        // Unlike the parent, this adds no free row and removes no views: the same three rows are
        // rebound on every resume.
        purchaseFlowStarted = false;

        List<MagicStoreItem> items = getStoreItems();

        if (items.size() != 3) {
            // fall back to the regular store packages
            items = magicHelper.getStoreItems();
            // The fallback is reported to Crashlytics as a non-fatal exception, and the screen
            // still shows the regular packages.
            AnalyticsHelper.logCrashlyticsException(new RuntimeException("Zero Magic Store Items not available, defaulting to regular packages"));
        }

        // Always three rows, matching childIds; any items at index 3 or beyond are not shown.
        int size = 3;

        for (int i = 0; i < size; ++i) {
            View v = getRowView(i, items.get(i));
            // i also indexes the background arrays, which run parallel to childIds.
            v.setBackgroundResource(Config.isUiTablet(getActivity()) ? itemResIdsTablet[i] : itemResIds[i]);
            // Only the middle row shows the separators and the popular label.
            if (i == 1) {
                v.findViewById(R.id.sepparator_1).setVisibility(View.VISIBLE);
                v.findViewById(R.id.sepparator_2).setVisibility(View.VISIBLE);
                v.findViewById(R.id.sepparator_3).setVisibility(View.VISIBLE);

                v.findViewById(R.id.textPopular).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Magic Store Zero";
    }

    /**
     * Overridden so the lookup uses this class's three-entry table instead of the parent's;
     * positions past 2 reuse the last entry.
     */
    protected int getImageResource(int position) {
        return position < iconResIds.length ? iconResIds[position] : iconResIds[iconResIds.length - 1];
    }

    /**
     * Unlike the parent's row builder, this binds an existing row and adds no free, sale or
     * original-quantity styling; every item gets the buy-now text with its price.
     */
    private View getRowView(int position, final MagicStoreItem item) {
        final View v = itemContainer.findViewById(childIds[position]);
        int imageRes = getImageResource(position);
        if (imageRes != 0) {
            ((ImageView) v.findViewById(R.id.imgItemIcon)).setImageResource(imageRes);
        } else if (!Config.isUiTablet(getNavManager())) {
            v.findViewById(R.id.imgItemIcon).setVisibility(View.GONE);
        }
        ((TextView) v.findViewById(R.id.txtMagicQuantity)).setText(String.valueOf(item.getQuantity()));
        ((Button) v.findViewById(R.id.btnBuyMagic)).setText(getBuyNowText(item));
        // Carries the same quantity tag as the parent's rows, on the view later passed to
        // trackBaseClick.
        v.findViewById(R.id.btnBuyMagic).setTag(String.valueOf(item.getQuantity()));

        TextView debugMagicQuantity = (TextView) v.findViewById(R.id.txtMagicQuantityDebug);
        if (debugMagicQuantity != null) {
            debugMagicQuantity.setText(String.valueOf(item.getQuantity()));
        }

        v.findViewById(R.id.btnBuyMagic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickStoreItem(view, item);
            }
        });
        return v;
    }

    protected Category getCategory() {
        return Category.store_zerom;
    }


}
