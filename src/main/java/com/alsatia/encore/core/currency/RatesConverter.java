/*
 * Converts a Price between currencies using a map of rates, each giving how many units of that
 * currency equal one unit of the base currency. Every conversion goes through the base: divide by
 * the source rate, then multiply by the target rate. Each result is rounded up to the target
 * currency's default fraction digits. When the rates are empty or a needed rate is missing, it
 * returns the original amount and currency, rounded the same way, instead of failing.
 */
package com.alsatia.encore.core.currency;

import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Map;

/**
 * A pojo to define current exchange rates to a base currency
 * A conversion task will actually be executed on it
 */
public class RatesConverter{

    private static final String TAG = RatesConverter.class.getSimpleName();

    Currency mRatesBaseCurrency;
    Map<Currency, Double> mRates;

    public RatesConverter(Currency ratesBaseCurrency, Map<Currency, Double> rates) {
        this.mRatesBaseCurrency = ratesBaseCurrency;
        this.mRates = rates;

        // The fields are assigned before this check, but the throw still prevents a usable
        // instance with a null base or null rates.
        if (mRatesBaseCurrency == null || mRates == null) {
            throw new IllegalArgumentException("Rates and base currency can not be null");
        }

        // Empty rates are allowed and only reported; every conversion then returns the input
        // price, rounded.
        if(mRates.isEmpty()){
            FabricHelper.logException(new FabricHelper.LogException("RatesConverter"), "RatesConverter init with empty rates");
        }
    }

    public Price convertToCurrency(Price price, Currency targetCurrency) throws IllegalArgumentException {
        if (price == null || targetCurrency == null) {
            throw new IllegalArgumentException("price and target currency can't be null");
        }
        if (price.value < 0){
            throw new IllegalArgumentException("price value can't be < 0");
        }
        if(price.currency == null){
            throw new IllegalArgumentException("price currency can't be empty");
        }

        Price convertedPrice;
        if(mRates.isEmpty()){
            Logger.e(TAG, "No conversion rates available: returning original price");
            convertedPrice = getRoundedPrice(price.value, price.currency);
        }else{
            Currency initialCurrency = price.currency;

            // Same currency: there is no rate lookup, only rounding; e.g. 1.231 USD to USD gives
            // 1.24.
            if(initialCurrency.equals(targetCurrency)){
                convertedPrice = getRoundedPrice(price.value, price.currency);
            }else{
                double newValueInBase = price.value;
                Double ratio;

                //convert to rate base currency
                if(!initialCurrency.equals(mRatesBaseCurrency)){
                    ratio = mRates.get(initialCurrency);
                    if(ratio == null){
                        Logger.w(TAG, "Rates for price currency (" + initialCurrency + ") are unavailable: returning original price");
                        return getRoundedPrice(price.value, price.currency);
                    }else{
                        // E.g. with base EUR and a USD rate of 2.0, 20 USD becomes 10 EUR here.
                        newValueInBase = price.value / ratio;
                    }
                }

                //convert to target currency
                if(targetCurrency.equals(mRatesBaseCurrency)){
                    convertedPrice = getRoundedPrice(newValueInBase, targetCurrency);
                }else{
                    ratio = mRates.get(targetCurrency);
                    if(ratio == null){
                        Logger.w(TAG, "Rates for target currency (" + targetCurrency + ") are unavailable: returning original price");
                        // This fallback keeps the source currency, so the caller can get a price
                        // in a currency other than the one it asked for.
                        return getRoundedPrice(price.value, price.currency);
                    }

                    // Continuing the example, a GBP rate of 0.5 turns 10 EUR into 5 GBP.
                    newValueInBase *= ratio;
                    convertedPrice = getRoundedPrice(newValueInBase, targetCurrency);
                }
            }
        }

        return convertedPrice;
    }

    private Price getRoundedPrice(double value, Currency currency){
        return new Price(ceilValue(value, currency.getDefaultFractionDigits()), currency);
    }

    /**
     * Rounds the value up to the given number of decimal digits
     */
    private double ceilValue(double value, int maxDecimalDigits){
        double ceiledAmount;

        // Currencies with zero default digits, and pseudo-currencies whose default digits are -1,
        // round up to a whole number.
        if(maxDecimalDigits <= 0){
            ceiledAmount = Math.ceil(value);
        }else{
            // BigDecimal.valueOf works from the double's decimal string, so 1.231 at scale 2 ceils
            // to 1.24 without binary noise. Negative values are rejected earlier, so the result
            // never drops below the input.
            ceiledAmount = BigDecimal.valueOf(value).setScale(maxDecimalDigits, RoundingMode.CEILING).doubleValue();
        }

        return ceiledAmount;
    }

}
