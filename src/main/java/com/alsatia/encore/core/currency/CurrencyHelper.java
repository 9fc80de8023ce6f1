/*
 * Converts Price values into a target currency, by default the user's, by handing them to a
 * RatesConverter, and turns a Price into a localized currency string. A null user currency falls
 * back to AUD. Until a converter is set, conversions return the input unchanged. Formatting reuses
 * one NumberFormat and reconfigures it only when the currency differs from the last one formatted.
 */
package com.alsatia.encore.core.currency;

import android.support.annotation.NonNull;

import com.alsatia.encore.utils.Logger;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Converts prices to the user currency with the rates converter that was last set
 * and formats prices for display.
 *
 * Base currency is the one rates were set for (changing base currency afterwards will result in
 * wrong values)
 */
public class CurrencyHelper{

    private static final String TAG = CurrencyHelper.class.getSimpleName();

    RatesConverter mRatesConverter;
    NumberFormat mCurrencyFormatter;
    /**
     * Currency the formatter is currently set up for; it is null until the first format, so the
     * first call always configures the formatter.
     */
    Currency mLastFormattedCurrency;

    private Currency mUserCurrencyCode;

    public CurrencyHelper() {
        // No converter yet: conversions pass prices through until setRatesConverter is called.
        this(getDefaultCurrency(), null);
    }

    public CurrencyHelper(Currency userCurrencyCode, RatesConverter rates) {
        setUserCurrencyCode(userCurrencyCode);
        mRatesConverter = rates;

        mCurrencyFormatter = NumberFormat.getCurrencyInstance();
    }

    private static Currency getDefaultCurrency() {
        return Currency.getInstance("AUD");
    }

    public void setRatesConverter(RatesConverter ratesConverter) {
        this.mRatesConverter = ratesConverter;
    }

    public void setUserCurrencyCode(Currency currencyCode) {
        if (currencyCode == null){
            mUserCurrencyCode = getDefaultCurrency();
        }else{
            mUserCurrencyCode = currencyCode;
        }
    }

    public Price convertToUserCurrency(@NonNull Price price){
        return convertToCurrency(price, mUserCurrencyCode);
    }

    public Price convertToCurrency(@NonNull Price price, Currency targetCurrency){
        if (mRatesConverter != null){
            // Errors from the converter, such as a negative value or a null currency, propagate as
            // IllegalArgumentException.
            price = mRatesConverter.convertToCurrency(price, targetCurrency);
        }else{
            Logger.e(TAG, "No conversion currency rates available yet");
        }

        return price;
    }

    public String getDisplayString(Price price){
        String displayString = "";

        if(price != null && price.currency != null){
            // Fraction digits and rounding depend on the currency, so they are reset only on a
            // change; e.g. formatting USD and then JPY switches from two decimals to none.
            if(!price.currency.equals(mLastFormattedCurrency)){
                mLastFormattedCurrency = price.currency;
                mCurrencyFormatter.setCurrency(price.currency);
                mCurrencyFormatter.setMaximumFractionDigits(price.currency.getDefaultFractionDigits());
                mCurrencyFormatter.setMinimumFractionDigits(price.currency.getDefaultFractionDigits());
                mCurrencyFormatter.setRoundingMode(RoundingMode.UP);
            }

            displayString = mCurrencyFormatter.format(price.value);
        }

        return displayString;
    }
}
