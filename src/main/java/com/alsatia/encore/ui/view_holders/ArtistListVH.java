/*
 * Binds an artist to a list row by loading the artist picture through Picasso at the list size and
 * setting the name. The holder also receives a face-crop transformation when it is constructed.
 */
package com.alsatia.encore.ui.view_holders;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.picasso.FaceCropTransformation;
import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ArtistListVH extends ListViewHolder<ArtistPojo>
{
    // -- using circle face crop
    private static final boolean FEATURE_USE_FACE_CROP = false;

    /**
     * This field is static, so each new holder replaces the transformation that all instances
     * share.
     */
    private static FaceCropTransformation sFaceCropper;
    /**
     * Read once in the constructor and used both to build the picture URI and for the image
     * request.
     */
    private int mListPicSize;

    public ImageView artistPic;
    public TextView artistName;

    /**
     * The albumView parameter is the artist row's root view.
     */
    public ArtistListVH(View albumView, FaceCropTransformation faceCropTransformation)
    {
        super(albumView);

        sFaceCropper = faceCropTransformation;

        artistPic = (ImageView) albumView.findViewById(R.id.artist_pic);
        artistName = (TextView) albumView.findViewById(R.id.artist_name);
        mListPicSize = FansSdkHelper.Artist.getSizeForListImg();
    }

    @Override
    protected void bindView(ArtistPojo item)
    {
        final Picasso picasso = EncorePicasso.get();
        final Uri picUrl = FansSdkHelper.Artist.getPicturePath(item, mListPicSize);
        final RequestCreator request = PicassoHelper.loadUriOrPlaceholder(picasso, picUrl, R.drawable.ph_artist, mListPicSize);

        // The placeholder and the error image are the same, so a missing picture looks the same as
        // one still loading.
        request.placeholder(R.drawable.ph_artist).error(R.drawable.ph_artist).into(artistPic);

        artistName.setText(item.getName());
    }
} // ArtistListVH
