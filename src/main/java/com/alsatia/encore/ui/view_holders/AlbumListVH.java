/*
 * Binds an album to a list row: it shows the title, shows or hides the artist, tints both text
 * backgrounds with the album's relevant color, and loads the cover through Picasso. The cover size
 * is read once per holder and used both to build the cover URI and for the image request.
 */
package com.alsatia.encore.ui.view_holders;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AlbumListVH extends ListViewHolder<AlbumPojo>
{
    public ImageView albumCover;
    public TextView albumTitle;
    public TextView albumArtist;

    /**
     * Resource color passed to getRelevantColor() as the fallback for albums without their own
     * color.
     */
    int mDefaultBgColor;
    /**
     * Read once in the constructor, so every bind asks for the same cover size.
     */
    private final int mAlbumCoverSize;

    public AlbumListVH(View albumView)
    {
        super(albumView);

        albumCover = (ImageView) albumView.findViewById(R.id.album_item_cover);
        albumTitle = (TextView) albumView.findViewById(R.id.album_title);
        albumArtist = (TextView) albumView.findViewById(R.id.album_artist);

        mDefaultBgColor = albumView.getResources().getColor(R.color.album_info_bg_color);
        mAlbumCoverSize = FansSdkHelper.Album.getSizeForListImg();
    }

    /**
     * When animated, each text view fades from the default resource color to the given color over
     * 350 ms. When not animated, the color is set at once. bindView() always passes false.
     */
    void setTextsBackgroundColor(final boolean animated, final int color)
    {
        if(animated)
        {
            AnimHelper.setViewBackgroundColorAnimated(albumTitle, R.color.album_info_bg_color, color, 350L);
            AnimHelper.setViewBackgroundColorAnimated(albumArtist, R.color.album_info_bg_color, color, 350L);
        }
        else
        {
            albumTitle.setBackgroundColor(color);
            albumArtist.setBackgroundColor(color);
        }
    } // setTextsBackgroundColor()

    @Override
    protected void bindView(AlbumPojo item)
    {
        albumTitle.setText(FansSdkHelper.Album.getDisplayTitle(item));

        final String artist = FansSdkHelper.Album.getDisplayArtist(item);
        if(!TextUtils.isEmpty(artist))
        {
            albumArtist.setText(artist);
            albumArtist.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the artist line's space, so rows without an artist
            // keep the same layout.
            albumArtist.setVisibility(View.INVISIBLE);
        }

        final Picasso picasso = EncorePicasso.get();
        final Uri picUri = FansSdkHelper.Album.getCoverPath(item, mAlbumCoverSize);
        final RequestCreator request = PicassoHelper.loadUriOrPlaceholder(picasso, picUri, R.drawable.ph_album, mAlbumCoverSize);

        setTextsBackgroundColor(false, FansSdkHelper.Album.getRelevantColor(item, mDefaultBgColor));
        // The same placeholder is used while loading and on error, so a missing or failed cover
        // looks the same as one still loading.
        request.placeholder(R.drawable.ph_album).error(R.drawable.ph_album).into(albumCover);
    }
} // AlbumListVH
