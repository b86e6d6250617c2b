/*
 * Holds one store item: the flags parsed from its SKU, its quantities, and the title and price
 * data copied from the store. Items sort by quantity in descending order, which StoreItemsHelper
 * relies on for its lists.
 */
package com.solvavex.solitaire.models;

public class MagicStoreItem implements Comparable<MagicStoreItem> {

    private String description;
    private String name;
    private String priceCurrency;
    private double priceValue;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Backing field for isMegaDay and setMegaDay. It is set when the SKU carries an original
     * quantity.
     */
    private boolean sale;
    private boolean dolphin;
    private boolean regularuser;
    private boolean free;
    private boolean zeroMagic;
    private int quantity;
    /**
     * Remains 0 unless the SKU has a second number. When present, it is the quantity shown before
     * the mega-day increase.
     */
    private int originalQuantity;
    private String id;
    private String currencyLocalized;
    private double priceLocalized = -1.0;
    private String priceDisplay;
    private boolean scheduledSale;
    private boolean nonPayer;
    private boolean upsell;

    /**
     * The id is the full SKU string, and StoreItemsHelper uses it as its map key.
     */
    public MagicStoreItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isMegaDay() {
        return sale;
    }

    public void setMegaDay(boolean sale) {
        this.sale = sale;
    }

    public boolean isDolphin() {
        return dolphin;
    }

    public boolean isRegularuser() {
        return regularuser;
    }

    public void setRegularuser(boolean reg) {
        regularuser = reg;
    }


    public void setDolphin(boolean dolphin) {
        this.dolphin = dolphin;
    }

    public boolean isUpsell() {
        return upsell;
    }

    public void setUpsell(boolean upsell) {
        this.upsell = upsell;
    }

    public boolean isZeroMagic() {
        return zeroMagic;
    }

    public void setZeroMagic(boolean zeroMagic) {
        this.zeroMagic = zeroMagic;
    }

    public boolean isNonPayer() {
        return nonPayer;
    }

    public void setNonPayer(boolean nonPayer) {
        this.nonPayer = nonPayer;
    }

    public boolean isScheduledSale() {
        return scheduledSale;
    }

    public void setScheduledSale(boolean scheduled) {
        this.scheduledSale = scheduled;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getOriginalQuantity() {
        return originalQuantity;
    }

    public void setOriginalQuantity(int originalQuantity) {
        this.originalQuantity = originalQuantity;
    }

    /**
     * Descending by quantity. With this = 500 and another = 100, the result is 100 - 500 = -400,
     * so the 500 item sorts first. Equal quantities return 0 and keep their relative order under
     * Collections.sort.
     */
    @Override
    public int compareTo(MagicStoreItem another) {
        return another.quantity - quantity;
    }

    public String getPriceDisplay() {
        return priceDisplay;
    }

    public void setPriceDisplay(String priceDisplay) {
        this.priceDisplay = priceDisplay;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setPriceValue(double priceValue) {
        this.priceValue = priceValue;
    }

    public double getPriceValue() {
        return priceValue;
    }
    /**
     * Stored in priceCurrency and returned by getCurrency.
     */
    public void setCurrency(String currency){
        this.priceCurrency = currency;
    }
    public String getCurrency(){
        return this.priceCurrency;
    }
}
