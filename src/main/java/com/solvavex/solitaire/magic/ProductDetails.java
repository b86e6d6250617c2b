/*
 * Holds one store product's sku, texts and price; the sku is fixed at construction, while every
 * other field starts null or zero until its setter is called.
 */
package com.solvavex.solitaire.magic;

/**
 * Store-independent description of a product, as returned by the Google or Amazon store.
 */
public class ProductDetails {

    private String sku;
    private String title;
    private String description;
    /**
     * The price is held twice, as display text here and as a number with a currency code below;
     * the class does not keep the two consistent with each other.
     */
    private String priceDisplay;
    private String currencyCode;
    /**
     * Stays 0.0 until setPriceValue is called.
     */
    private double priceValue;

    public ProductDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceDisplay() {
        return priceDisplay;
    }

    public void setPriceDisplay(String priceDisplay) {
        this.priceDisplay = priceDisplay;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(double priceValue) {
        this.priceValue = priceValue;
    }
}
