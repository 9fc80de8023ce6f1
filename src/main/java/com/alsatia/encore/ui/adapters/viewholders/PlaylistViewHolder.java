/*
 * Playlist row that shows a cover, title, song count and an offline-synced icon. bind stores the
 * item and starts a high-priority cover load with the playlist placeholder. It then formats the
 * entry count as a plural string and shows the synced icon only for FansPlaylistPojo items marked
 * as synced for offline.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.pojo.FansPlaylistPojo;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PlaylistViewHolder extends RecyclerViewHolder<PlaylistPojo> {
    private static final boolean USE_CUSTOM_TRANSITION = false;

    public EncoreImageView playlistCover;
    public ImageView synced;
    public EncoreTextView playlistTitle,playlistOverview;

    /**
     * Last item bound; replaced on each bind.
     */
    PlaylistPojo playlist;

    public PlaylistViewHolder(View view, int viewType) {
        super(view, viewType);

        playlistCover = (EncoreImageView) view.findViewById(R.id.playlist_cover);
        playlistCover.setUseCustomTransition(USE_CUSTOM_TRANSITION);
        playlistCover.setFadeFromCache(false);
        synced = (ImageView) view.findViewById(R.id.synced_icon);

        playlistTitle = (EncoreTextView) view.findViewById(R.id.playlist_title);
        playlistOverview = (EncoreTextView) view.findViewById(R.id.playlist_overview);
    }

    @Override
    public void bind(PlaylistPojo item) {
        this.playlist = item;

        // RGB_565 decodes the cover without alpha at two bytes per pixel, half the memory of
        // ARGB_8888.
        EncorePicasso.get().load(FansSdkHelper.Playlist.getItemCoverResId(item)).config(Bitmap.Config.RGB_565)
                .priority(Picasso.Priority.HIGH).placeholder(R.drawable.ph_playlist).error(R.drawable.ph_playlist).into((Target) playlistCover);

        playlistTitle.setText(item.getTitle());

        // The count is passed twice, once to pick the plural form and once as the format argument,
        // so 1 gives the singular text and 12 the plural one.
        int position = item.getTotalEntries();
        String songs = playlistOverview.getResources().getQuantityString(R.plurals.common_android_songs_num, position, position);
        playlistOverview.setText(songs);

        // Every other case hides the icon, so a recycled row never keeps the icon left from an
        // earlier synced playlist.
        if (item instanceof FansPlaylistPojo) {
            FansPlaylistPojo pl = (FansPlaylistPojo) item;
            synced.setVisibility(pl.syncedForOffline ? View.VISIBLE : View.GONE);
        } else synced.setVisibility(View.GONE);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isLongClickable() {
        return true;
    }
}
