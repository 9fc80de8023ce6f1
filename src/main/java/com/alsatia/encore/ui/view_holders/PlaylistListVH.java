/*
 * Binds a playlist to a list row: it shows the title, a localized song count, an offline-sync
 * icon, and a cover loaded by Picasso from a drawable resource. The bound playlist's id is kept in
 * a public field.
 */
package com.alsatia.encore.ui.view_holders;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.pojo.FansPlaylistPojo;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PlaylistListVH extends ListViewHolder<PlaylistPojo>
{
    /**
     * Set on each bind, so it always names the playlist currently shown in this row.
     */
    public String playlistId;

    public EncoreImageView cover;
    public ImageView synced;
    public EncoreTextView title;
    public EncoreTextView totalEntries;

    public PlaylistListVH(View view)
    {
        super(view);

        cover = (EncoreImageView)view.findViewById(R.id.playlist_cover);
        // Both effects of the cover view are turned off here, in the constructor, so they apply to
        // every cover this holder loads.
        cover.setUseCustomTransition(false);
        cover.setFadeFromCache(false);
        synced = (ImageView) view.findViewById(R.id.synced_icon);
        title = (EncoreTextView) view.findViewById(R.id.playlist_title);
        totalEntries = (EncoreTextView) view.findViewById(R.id.playlist_overview);
    }

    @Override
    protected void bindView(final PlaylistPojo item)
    {
        playlistId = item.getId();

        title.setText(item.getTitle());
        final int totalEntries = item.getTotalEntries();
        // getQuantityString picks the plural form for the count and formats the count into it. For
        // example, 1 selects the "one" form and 12 the "other" form in English.
        final String numSongs = this.totalEntries.getResources().getQuantityString(R.plurals.common_android_songs_num, totalEntries, totalEntries);
        this.totalEntries.setText(numSongs);

        // The icon is set on every bind because rows are reused. Only a FansPlaylistPojo flagged
        // syncedForOffline shows it, and any other playlist type hides it.
        if (item instanceof FansPlaylistPojo)
            synced.setVisibility(((FansPlaylistPojo) item).syncedForOffline ? View.VISIBLE : View.GONE);
        else
            synced.setVisibility(View.GONE);

        // Load cover image
        final Picasso picasso = EncorePicasso.get();
        // The cover is a local drawable resource chosen by the helper, not a remote image.
        final int coverResId = FansSdkHelper.Playlist.getItemCoverResId(item);

        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and it has no alpha
        // channel. The view is cast to Target so Picasso delivers the bitmap through the view's
        // Target callbacks.
        picasso.load(coverResId)
               .config(Bitmap.Config.RGB_565) // save memory
               .placeholder(R.drawable.ph_playlist)
               .error(R.drawable.ph_playlist)
               .into((Target) cover);
    }
} // PlaylistListVH
