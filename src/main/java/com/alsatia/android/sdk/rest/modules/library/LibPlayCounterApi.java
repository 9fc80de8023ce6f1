/*
 * Posts a batch of PlayInfo records to the library play-registration endpoint in one request. The
 * callback gets no response body.
 */
package com.alsatia.android.sdk.rest.modules.library;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.profiling.PlayInfo;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;

public interface LibPlayCounterApi {

    @POST("/api/library/register_plays")
    void send(@Body List<PlayInfo> plays,
              EncoreCallback<Void> callback);
}
