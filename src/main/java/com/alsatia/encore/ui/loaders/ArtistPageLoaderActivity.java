/*
 * Opens ArtistPageActivity with the inter-activity info, the artist item and its id once loading
 * is done; the type argument is not passed on.
 */
package com.alsatia.encore.ui.loaders;

import android.content.Intent;
import android.os.Parcelable;

import com.alsatia.encore.ui.ArtistPageActivity;
import com.alsatia.encore.utils.pojo.InterActivityInfo;

public class ArtistPageLoaderActivity extends AbsLoaderActivity {
    @Override
    protected Intent getTargetIntent(int type, String id, Parcelable item, InterActivityInfo info) {
        return new Intent(this, ArtistPageActivity.class)
                .putExtra(ArtistPageActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, info)
                .putExtra(ArtistPageActivity.EXTRA_KEY_ARTIST, item)
                .putExtra(ArtistPageActivity.EXTRA_KEY_ARTIST_ID, id);
    }
}
