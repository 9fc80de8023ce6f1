/*
 * Fixes ListItemsResponse to PlayablePojo, so this concrete class keeps the element type past
 * erasure.
 */
package com.alsatia.android.sdk.rest.responses.library;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;

public class SongsResponse extends ListItemsResponse<PlayablePojo> {
}
