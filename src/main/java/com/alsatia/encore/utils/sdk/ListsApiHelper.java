/*
 * Loads the items of the server-side list for one tag through ApiHelper.getAll, which supplies run
 * with a page limit and offset. Each page comes back paired with the server's reported total.
 * Failures become OperationFailedException, and the raw IdDetails wrappers are unwrapped to their
 * playables. Results, partial or complete, reach the caller's AbsCallback, whose pre- and
 * post-result hooks are forwarded as well.
 */
package com.alsatia.encore.utils.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.lists.IdDetails;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;
import com.alsatia.encore.core.sdk.ApiHelper;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.callbacks.AbsCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class ListsApiHelper {

    public static void getListForTag(final FansTagPojo tagPojo, final AbsCallback<ArrayList<PlayablePojo>> callback) {
        ApiHelper.getAll(500, new ApiHelper.GetAllRequester<PlayablePojo>() {
            @Override
            protected Pair<List<PlayablePojo>, Integer> run(int pageLimit, int offset, @Nullable String sort) throws ApiHelper.OperationFailedException {
                try {
                    // The list id is derived from the tag, e.g. tag "jazz" reads list "tags_jazz".
                    SimpleEncoreResponse<ListItemsResponse<IdDetails<CataloguePlayablePojo>>> response = EncoreSdk.get().getRestClient().getLists().getItems(TagsHelper.getTagListId(tagPojo),
                            pageLimit,
                            offset);
                    // A non-OK status and an OK response without data both count as failure,
                    // carrying the raw response string as the message.
                    if (!response.wasOk() || response.getData() == null) {
                        throw new ApiHelper.OperationFailedException(response.getResponseString());
                    }

                    ListItemsResponse<IdDetails<CataloguePlayablePojo>> apiResponse = response.getData();
                    return new Pair<List<PlayablePojo>, Integer>(processItems(apiResponse.getItems()), apiResponse.getMeta().getTotal());

                } catch (RetrofitError e) {
                    // Retrofit errors are rewrapped so failures of either kind leave run as
                    // OperationFailedException.
                    throw new ApiHelper.OperationFailedException(AppUtils.prettyRetrofitError(e));
                }
            }

            // Keeps server order and copies each wrapper's details as is, so a null details entry
            // stays null in the list.
            private List<PlayablePojo> processItems(ArrayList<IdDetails<CataloguePlayablePojo>> rawItems) {
                List<PlayablePojo> playables = new ArrayList<>(rawItems.size());
                for (IdDetails<CataloguePlayablePojo> item : rawItems) {
                    playables.add(item.details);
                }

                return playables;
            }

            @Override
            protected void onFinished(@NonNull List<PlayablePojo> response) {
                // Copied into a new ArrayList because the callback is typed for ArrayList while
                // getAll hands over a List.
                callback.onSuccess(new ArrayList<>(response));
            }

            @Override
            protected void onFailed(@NonNull List<PlayablePojo> partialResponse, Exception e) {
                // Nothing fetched means failure; otherwise the items gathered before the error are
                // reported as success and the exception is dropped.
                if (partialResponse.isEmpty()) {
                    callback.onFailure();
                } else {
                    onFinished(partialResponse);
                }
            }

            @Override
            public void onPreResultCallback() {
                callback.onPreResultCallback();
            }

            @Override
            public void onPostResultCallback() {
                callback.onPostResultCallback();
            }

        }, true);
    }
}
