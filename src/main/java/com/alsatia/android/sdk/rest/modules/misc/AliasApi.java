/*
 * Declares one blocking GET for alias info, which runs on the calling thread and returns the
 * wrapped result directly.
 */
package com.alsatia.android.sdk.rest.modules.misc;

import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;
import com.alsatia.android.sdk.rest.responses.alias.AliasInfo;

import retrofit.http.GET;
import retrofit.http.Path;

public interface AliasApi {

    @GET("/api/alias/info/{alias}")
    SimpleEncoreResponse<AliasInfo> info(@Path("alias") String alias);

}
