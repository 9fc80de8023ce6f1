package com.alsatia.android.sdk.rest.responses.accounting;

import java.util.Map;

/**
 * Response when requesting the current rates exchange from the API
 *
 */
public class CurrencyRatesResponse {
    /** Base currency */
    public String base;
    /** Exchange rates per currency */
    public Map<String, Double> rates;
    /** Date of the last registered sync */
    public String lastSync;

    @Override
    public String toString() {
        return "[Rates] base: " + base + "; rates: " + rates + "; last sync: " + lastSync;
    }
}
