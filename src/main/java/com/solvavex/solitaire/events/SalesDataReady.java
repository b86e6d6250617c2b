/*
 * Delivers either fetched sales data or a package id. Each constructor sets one field and leaves
 * the other null, and listeners pick the case through hasSalesInfo or hasPackageId.
 */
package com.solvavex.solitaire.events;

import com.solvavex.solitaire.sales.cdn.Sales;

public class SalesDataReady extends BaseEvent {
    Sales sales;
    Long packageId;

    public SalesDataReady(Object sender, Sales s) {
        super(sender);
        this.sales = s;
        this.packageId = null;
    }

    public SalesDataReady(Object sender, Long id) {
        super(sender);
        this.packageId = id;
        this.sales = null;
    }

    public Sales getSales() {
        return sales;
    }

    /**
     * True only when sales data is present and itself reports sale info. An event built with a
     * package id returns false.
     */
    public boolean hasSalesInfo() {
        return sales != null && sales.hasSaleInfo();
    }

    public boolean hasPackageId() {
        return packageId != null;
    }

    public Long getPackageId() {
        return packageId;
    }
}
