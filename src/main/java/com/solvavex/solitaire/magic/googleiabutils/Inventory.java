package com.solvavex.solitaire.magic.googleiabutils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the billing service told about the items: the details of every queried sku, and the purchases owned.
 */
public class Inventory {
    private Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    private Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    Inventory() {
    }

    /** The details of every sku queried. */
    public List<SkuDetails> getAllProducts() {
        return new ArrayList<>(mSkuMap.values());
    }

    /** Every purchase owned (signature verified). */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
