/*
 * Album row in an artist's album list that loads the album cover into a square image and inherits
 * the selection scaling from the abstract base.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.support.annotation.NonNull;
import android.view.View;

import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Target;

public class ArtistAlbumListVH extends AbstractArtistAlbumListVH<AlbumPojo> {

    SquaredImageView mCover;
    /**
     * Pixel size used both to build the cover path and to size the load; read once per holder.
     */
    final int mAlbumCoverSize;

    public ArtistAlbumListVH(View itemView) {
        super(itemView);

        mCover = (SquaredImageView) itemView.findViewById(R.id.album_cover);
        mCover.setFadeFromCache(false);
        mAlbumCoverSize = FansSdkHelper.Album.getSizeForListImg();
    }

    @Override
    protected void bindView(@NonNull AlbumPojo item) {
        // The album placeholder is given to the helper and also set as placeholder and error
        // image, so it shows while the cover loads and when the load fails.
        PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(),
                FansSdkHelper.Album.getCoverPath(item, mAlbumCoverSize),
                R.drawable.ph_album, mAlbumCoverSize)
                .placeholder(R.drawable.ph_album)
                .error(R.drawable.ph_album)
                .into((Target) mCover);
    }
}
