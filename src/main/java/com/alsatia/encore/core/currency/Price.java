/*
 * Holds a monetary amount as a double together with its Currency, built either directly or from a
 * REST price object.
 */
package com.alsatia.encore.core.currency;

import com.alsatia.android.sdk.rest.pojo.PricePojo;

import java.util.Currency;

public class Price{

    public double value;
    public Currency currency;

    public Price(double value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    public Price(PricePojo pricePojo) throws IllegalArgumentException {
        value = pricePojo.value;
        // Currency.getInstance throws IllegalArgumentException for an unsupported currency code,
        // which this constructor declares.
        currency = Currency.getInstance(pricePojo.currency);
    }

    public double getValue() {
        return value;
    }

    public Currency getCurrency() {
        return currency;
    }
}
