/*
 * Fixes ListItemsResponse to AlbumPojo, so this concrete class keeps the element type past
 * erasure.
 */
package com.alsatia.android.sdk.rest.responses.library;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;

public class AlbumsResponse extends ListItemsResponse<AlbumPojo> {
}
