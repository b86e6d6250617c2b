/*
 * Holds one purchase as a serializable record. The helper and the history manager fill it either
 * field by field or through the eight-argument constructor. The public fields are not checked, so
 * null strings and any numbers are accepted.
 */
package com.solvavex.solitaire.churning_offers;

import java.io.Serializable;

public class PurchaseData implements Serializable
{
    public String sku;
    public int quantity;
    public double priceUSD;
    public String displayedPrice;
    public long transactionDate;
    public String userId;
    public int magicInventoryBefore;
    public int magicInventoryAfter;

    public PurchaseData()
    {

    }

    /**
     * The parameter order differs from the field order: magicInventoryAfter comes before
     * magicInventoryBefore, so two swapped int arguments at a call site still compile.
     */
    public PurchaseData(String sku, double priceUSD, String displayedPrice, int quantity, String userId, long transactionDate, int magicInventoryAfter, int magicInventoryBefore)
    {
        this.sku = sku;
        this.priceUSD = priceUSD;
        this.displayedPrice = displayedPrice;
        this.transactionDate = transactionDate;
        this.userId = userId;
        this.quantity = quantity;
        this.magicInventoryBefore = magicInventoryBefore;
        this.magicInventoryAfter = magicInventoryAfter;
    }
}
