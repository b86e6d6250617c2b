/*
 * Screen showing the churning offer: the last purchased magic pack's quantity and displayed price,
 * a greeting, and the current magic balance. Building the view counts the view in
 * SharedPreferences and calls ChurningOfferHelper.churningOfferSeen, which starts the cooldowns
 * canShow checks. loadItems installs the buy listener, which goes through the inherited store
 * purchase flow, and each completed purchase reports the stored view count.
 */
package com.solvavex.solitaire.churning_offers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.build.custom.dimension.LocalizedStringDimension;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.modals.MagicStoreFragment;
import com.solvavex.solitaire.ui.views.FontTextView;

import net.zenvevik.core.utils.Notifier;

public class FragmentChurningOffer extends MagicStoreFragment
{

    /**
     * SharedPreferences file and key holding how many times the offer screen has been built.
     */
    private static final String FILE_CHURNING_VIEW_COUNT = "churning_view_count";
    private static final String VIEW_COUNT_KEY = "view_count";

    ChurningOfferHelper churningOfferHelper;
    PurchaseData data;
    int viewCountUntilPurchase = 0;
    boolean isChurning = false;

    RelativeLayout btnBuy;
    private static final IntegerDimension BUY_BUTTON_GFX = new IntegerDimension (DimensionId.churningOfferGfx, DimensionDef.IntegerKey.getBtnArrow);
    private LocalizedStringDimension TEXT_BUY_BUTTON = new LocalizedStringDimension(DimensionId.churningOfferText);

    /**
     * setViewCount - sets the view count for the churning_offer screen.
     */
    public static void setViewCount (Context ctx, int viewCount)
    {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prop = ctx.getSharedPreferences (FILE_CHURNING_VIEW_COUNT, 0);
        prop.edit ().putInt (VIEW_COUNT_KEY, viewCount).apply ();
    }

    public static int getViewCount (Context ctx)
    {
        int viewCountTo;
        SharedPreferences prop = ctx.getSharedPreferences (FILE_CHURNING_VIEW_COUNT, 0);
        // Defaults to 0 before the first view.
        viewCountTo = prop.getInt (VIEW_COUNT_KEY, 0);
        return viewCountTo;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        churningOfferHelper = ChurningOfferHelper.getInstance ();
        // Registration is paired with the unregister in onDestroy.
        GlobalEventBus.get ().register (this);
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy ();
        // A failing unregister is logged to Crashlytics instead of propagating out of onDestroy.
        try
        {
            GlobalEventBus.get ().unregister (this);
        }
        catch (Exception e)
        {
            AnalyticsHelper.logCrashlyticsException (e);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView (inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated (view, savedInstanceState);
        // Fetches the last purchase; its sku, price and quantity drive the texts and the item
        // bought later.
        data = churningOfferHelper.getLastPurchaseInfo (getNavManager ());
        GoogleAnalyticsHandler.trackChurningView(data.sku);

        // Incremented each time the view is built, rebuilds of the same screen included;
        // onBuyCompleted reports this count.
        int viewCount = getViewCount (getNavManager ()) + 1;
        setViewCount (getNavManager (), viewCount);

        // Marks the offer as seen, which starts its cooldowns.
        churningOfferHelper.churningOfferSeen (getNavManager ());

        String name = "";
        User user = new User (getNavManager ());
        if (!TextUtils.isEmpty (user.getName ()))
        {
            // Only a name containing a space yields a first name: "Ann Lee" gives "Ann", while
            // "Ann" alone leaves name empty and the greeting ends with just "!".
            if (user.getName ().contains (" "))
            {
                name = user.getName ().substring (0, user.getName ().indexOf (" "));
            }
        }
        TextView priceTV = (TextView) this.findViewById (R.id.tvChurningPrice);
        TextView welcomeUser = (TextView) this.findViewById (R.id.tvWelcomeUser);
        TextView magicLeft = (TextView) this.findViewById (R.id.tvMagicLeft);

        priceTV.setText (String.valueOf (data.displayedPrice));

        TextView lastOffer = (TextView) this.findViewById (R.id.tvChurningLastOfferMagicQty);
        lastOffer.setText (Integer.toString (data.quantity));


        if (!TextUtils.isEmpty (name))
        {
            // Appends to the text the layout already holds rather than replacing it.
            welcomeUser.setText (welcomeUser.getText () + ", " + name + "!");
        }
        else
        {
            welcomeUser.setText (welcomeUser.getText () + "!");
        }


        String txtMagicLeftpart1 = this.getResources ().getString (R.string.txt_churning_magic_remaining_part1);
        int magicQtyLeft = MagicHelper.getAvailableFreeMagic (this.getNavManager ()) + MagicHelper.getAvailablePurchasedMagic (this.getNavManager ());
        String txtMagicLeftQty = Integer.toString (magicQtyLeft);
        String txtMagicLeftPart2 = this.getResources ().getString (R.string.txt_churning_magic_remaining_part2);
        Spannable textMagicLeft = new SpannableString (txtMagicLeftpart1 + " " + txtMagicLeftQty + " " + txtMagicLeftPart2);

        // The colour span covers just the quantity after the joining space: with a first part 8
        // characters long and a quantity of 12, it runs from index 9 to 11, end exclusive.
        int startIndex = txtMagicLeftpart1.length () + 1;
        int endIndex = txtMagicLeftpart1.length () + 1 + txtMagicLeftQty.length ();

        textMagicLeft.setSpan (new ForegroundColorSpan (this.getNavManager ().getResources ().getColor (R.color.magic_left_churning)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // A zero balance replaces the coloured sentence with a dedicated string.
        if (magicQtyLeft != 0)
        {
            magicLeft.setText (textMagicLeft);
        }
        else
        {
            magicLeft.setText (R.string.txt_churning_zero_magic);
        }
        btnBuy = (RelativeLayout) findViewById (R.id.btnChurningBuy);
        FontTextView txtBtnBuy = (FontTextView) findViewById (R.id.txtChurningBuy);

        txtBtnBuy.setText (TEXT_BUY_BUTTON.get (getNavManager ()));
        // The dimension's integer is compared with the ordinal of FeatureIntegerValue.TRUE to
        // choose the alternative button background.
        if (BUY_BUTTON_GFX.get () == DimensionDef.FeatureIntegerValue.TRUE.ordinal ())
        {
            btnBuy.setBackgroundResource (R.drawable.bg_btn_churning_get);
        }
    }

    @Override
    protected int getLayoutId ()
    {
        return R.layout.fragment_churning_offer;
    }

    /**
     * btnBuy is assigned in onViewCreated, so this must run after it or setting the listener hits
     * null.
     */
    @Override
    protected void loadItems ()
    {
        btnBuy.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                // The item is looked up before the checks; when the store checks pass but the SKU
                // has no item, the click does nothing.
                MagicStoreItem item = getNavManager ().getMagicHelper ().getMagicItem (data.sku);
                // Store unavailable and store items missing each show an alert and log a non-fatal
                // exception, then stop.
                if (!getNavManager ().getMagicHelper ().isIabAvailable ())
                {
                    Notifier.alert (getNavManager (), getString (R.string.notifier_text_magic_store_unavailable));
                    AnalyticsHelper.logCrashlyticsException (new RuntimeException ("Iab not available"), false);
                }
                else if(!getNavManager ().getMagicHelper ().hasStoreItems ())
                {
                    Notifier.alert (getNavManager (),getString (R.string.notifier_text_no_internet));
                    AnalyticsHelper.logCrashlyticsException (new RuntimeException ("Store Items not available"), false);
                }
                else if (item != null)
                {
                    onClickStoreItem (v, item);
                }
            }
        });

    }

    @Override
    protected void onBuyCompleted (MagicStoreItem item, boolean success)
    {
        super.onBuyCompleted (item, success);
        // Runs after both successful and failed purchases, reporting the stored view count and the
        // item id.
        GoogleAnalyticsHandler.trackChurningPurchase(getViewCount (getNavManager ()), item.getId ());
    }

    @Override
    public String getScreenName ()
    {
        return "Churning Offer Fragment";
    }

    @Override
    public boolean onBackPressed ()
    {
        boolean handled;

        // Without a nav manager the press is left unhandled; otherwise the screen closes and the
        // press is consumed.
        if (getNavManager () == null)
        {
            handled = false;
        }
        else
        {
            onClose ();
            handled = true;
        }
        return handled;
    }
}
