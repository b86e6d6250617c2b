/*
 * Decides whether the churning offer may be shown and records each time it is. State lives in two
 * persisted cooldowns under one file, a COOLDOWN_DAYS-long one and a 30-minute one, both started
 * by churningOfferSeen. canShow checks those first, then needs a last purchase with a SKU, a
 * combined magic balance below MAX_MAGIC_INVENTORY, and at least DAYS_SINCE_LAST_PURCHASE days
 * since that purchase.
 */
package com.solvavex.solitaire.churning_offers;

import android.content.Context;

import com.solvavex.android.util.TimeUtil;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.helpers.persistence.CooldownHelper;
import com.solvavex.solitaire.magic.MagicHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public class ChurningOfferHelper
{
    private static final int COOLDOWN_30_MIN = 30;
    public static final String FILE_NAME = "churning_offer";
    private static ChurningOfferHelper instance;
    public static final IntegerDimension DAYS_SINCE_LAST_PURCHASE = new IntegerDimension (DimensionId.churning_offers, DimensionDef.IntegerKey.days_since_last_purchase);
    public static final IntegerDimension MAX_MAGIC_INVENTORY = new IntegerDimension (DimensionId.churning_offers, DimensionDef.IntegerKey.max_magic_inventory);
    public static final IntegerDimension COOLDOWN_DAYS = new IntegerDimension (DimensionId.churning_offers, DimensionDef.IntegerKey.cooldown_days);
    private PurchaseData lastPurchase;
    private CooldownHelper cooldownOffer = new CooldownHelper(FILE_NAME, "cooldown");
    private CooldownHelper cooldown30min = new CooldownHelper(FILE_NAME, "cooldown_30_min");

    private ChurningOfferHelper()
    {

    }

    /**
     * Created lazily on the first call and reused afterwards; the constructor is private, so this
     * is the only way to obtain an instance.
     */
    public static ChurningOfferHelper getInstance()
    {
        if(instance == null)
        {
            instance = new ChurningOfferHelper();
        }
        return instance;
    }

    /**
     * Reads the latest purchase from PurchaseHistory on each call and also caches it in
     * lastPurchase.
     */
    public PurchaseData getLastPurchaseInfo(Context context)
    {
        PurchaseHistory purchaseHistory = PurchaseHistory.getInstance(context);
        lastPurchase =  purchaseHistory.getLastPurchase();
        return lastPurchase;
    }

    public void churningOfferSeen(Context context)
    {
        // The long cooldown is restarted only once expired, so repeat views inside it don't push
        // its end further out; it is scheduled to begin one day from now and last COOLDOWN_DAYS
        // days.
        if(cooldownOffer.isExpired(context))
        {
            cooldownOffer.startAtDateTs(context,System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1),TimeUnit.DAYS.toMillis(COOLDOWN_DAYS.get()));
        }
        Date d = new Date(System.currentTimeMillis()+TimeUnit.DAYS.toMillis(1));
        DateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss zzz");
        Logger.d("3 days cooldown will start on " + df.format(d));
        // The 30-minute cooldown restarts on every view.
        cooldown30min.start(context,TimeUnit.MINUTES.toMillis(COOLDOWN_30_MIN));

    }

    public boolean canShow(Context context)
    {
        boolean show = false;

        // Blocks while getEndTime minus COOLDOWN_DAYS days lies before now and the cooldown hasn't
        // expired. With the end at start plus that length, the difference is the start, so in the
        // day between a view and the scheduled start only the 30-minute cooldown holds the offer
        // back.
        if(cooldownOffer!=null &&  cooldownOffer.getEndTime(context) - TimeUnit.DAYS.toMillis(COOLDOWN_DAYS.get()) <  System.currentTimeMillis() &&!(cooldownOffer.isExpired(context)) )
        {
            Logger.d("cooldown has not expired ");
        }
        else if(!(cooldown30min.isExpired(context)))
        {
            Logger.d("30 min cooldown has not expired ");
        }
        else
        {
            lastPurchase = getLastPurchaseInfo(context);
            // A purchase record with no SKU counts as no purchase and keeps the offer hidden.
            if(lastPurchase.sku==null)
            {
                Logger.d("lastPurchase is null");
            }
            else
            {
                // Free and purchased magic are summed; at or above the limit the offer stays
                // hidden.
                int magicAmount = MagicHelper.getAvailablePurchasedMagic(context)+MagicHelper.getAvailableFreeMagic(context);
                if(magicAmount >= MAX_MAGIC_INVENTORY.get())
                {
                    Logger.d("magic amount above limit "+ magicAmount);
                }
                else
                {
                    // transactionDate is compared in seconds: with DAYS_SINCE_LAST_PURCHASE of 7
                    // and a purchase 3 days old, the sum lies in the future, so the offer stays
                    // hidden and the elapsed days are logged.
                    if(lastPurchase.transactionDate+TimeUnit.DAYS.toSeconds( DAYS_SINCE_LAST_PURCHASE.get())> TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
                    {
                        Date d = new Date(lastPurchase.transactionDate);
                        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss zzz");
                        int passedTime = (int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - lastPurchase.transactionDate);
                        Logger.d(TimeUtil.secondsToDays(passedTime) +" days has passed since the last purchase");
                    }
                    else
                    {
                        show = true;
                    }

                }
            }
        }
        return show;
    }


}
