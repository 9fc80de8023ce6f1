/*
 * Fixes ListItemsResponse to PlaylistPojo, so this concrete class keeps the element type past
 * erasure.
 */
package com.alsatia.android.sdk.rest.responses.library;

import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;

public class PlaylistsResponse extends ListItemsResponse<PlaylistPojo> {
}
