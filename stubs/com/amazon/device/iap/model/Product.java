/* Stand-in for Amazon IAP's Product (com.amazon.device.iap.model), written from this app's callers:
   title, description and a price object (currency + value), as AmazonMagicHelper reads getPrice(). */
package com.amazon.device.iap.model;

import java.math.BigDecimal;
import java.util.Currency;

public final class Product {

    /** The price as the app reads it: getPrice().getCurrency() and getPrice().getValue().doubleValue(). */
    public static final class Price {
        private final Currency currency;
        private final BigDecimal value;

        public Price(Currency currency, BigDecimal value) {
            this.currency = currency;
            this.value = value;
        }

        public Currency getCurrency() {
            return currency;
        }

        public BigDecimal getValue() {
            return value;
        }
    }

    private final String title;
    private final String description;
    private final Price price;

    public Product(String title, String description, Price price) {
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Price getPrice() {
        return price;
    }
}
