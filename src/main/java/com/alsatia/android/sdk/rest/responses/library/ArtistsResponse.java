/*
 * Fixes ListItemsResponse to ArtistPojo, so this concrete class keeps the element type past
 * erasure.
 */
package com.alsatia.android.sdk.rest.responses.library;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;

public class ArtistsResponse extends ListItemsResponse<ArtistPojo> {
}
