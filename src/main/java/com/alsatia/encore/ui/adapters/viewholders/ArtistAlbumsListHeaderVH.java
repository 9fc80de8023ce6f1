/*
 * Header row for an artist's album list that fills four square image views with the four covers
 * held by the header item, with the selection scaling inherited from the abstract base.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.view.View;

import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.pojo.ArtistAlbumsHeaderPojo;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.squareup.picasso.Target;

public class ArtistAlbumsListHeaderVH extends AbstractArtistAlbumListVH<ArtistAlbumsHeaderPojo> {

    /**
     * Filled in order from the header item's first to fourth cover.
     */
    SquaredImageView mCover1;
    SquaredImageView mCover2;
    SquaredImageView mCover3;
    SquaredImageView mCover4;

    public ArtistAlbumsListHeaderVH(View itemView) {
        super(itemView);

        mCover1 = (SquaredImageView) itemView.findViewById(R.id.album_cover1);
        mCover2 = (SquaredImageView) itemView.findViewById(R.id.album_cover2);
        mCover3 = (SquaredImageView) itemView.findViewById(R.id.album_cover3);
        mCover4 = (SquaredImageView) itemView.findViewById(R.id.album_cover4);

        // Fading is switched off for each cover, both when the image has no background and when it
        // comes from cache.
        mCover1.setFadeIfWithoutBackground(false);
        mCover1.setFadeFromCache(false);

        mCover2.setFadeIfWithoutBackground(false);
        mCover2.setFadeFromCache(false);

        mCover3.setFadeIfWithoutBackground(false);
        mCover3.setFadeFromCache(false);

        mCover4.setFadeIfWithoutBackground(false);
        mCover4.setFadeFromCache(false);
    }

    @Override
    protected void bindView(ArtistAlbumsHeaderPojo item) {
        // No placeholder is set for any of the four loads, unlike the single-album row, which uses
        // the album placeholder.
        EncorePicasso.get().load(item.getCover1()).noPlaceholder().into((Target) mCover1);
        EncorePicasso.get().load(item.getCover2()).noPlaceholder().into((Target) mCover2);
        EncorePicasso.get().load(item.getCover3()).noPlaceholder().into((Target) mCover3);
        EncorePicasso.get().load(item.getCover4()).noPlaceholder().into((Target) mCover4);
    }
}
