/*
 * Declares one asynchronous GET that fetches currency rates and passes the parsed
 * CurrencyRatesResponse to the supplied callback.
 */
package com.alsatia.android.sdk.rest.modules.misc;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.responses.accounting.CurrencyRatesResponse;

import org.jetbrains.annotations.NotNull;

import retrofit.http.GET;

public interface AccountingApi {

    @GET("/api/accounting/rates/currency")
    void currencyRates(@NotNull EncoreCallback<CurrencyRatesResponse> callback);

}
