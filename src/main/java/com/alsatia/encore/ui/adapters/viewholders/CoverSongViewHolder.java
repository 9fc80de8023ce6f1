/*
 * Song row that adds an album cover image which also acts as a play control. The constructor fixes
 * the cover size and placeholder, and bind loads the cover after the base song binding. A tap on
 * the cover toggles playback when the row is the current player item; otherwise it is replayed as
 * a tap on the whole row. The selection view is a cover-style toggle whose playing state follows
 * the player.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.base.SongViewHolder;
import com.alsatia.encore.ui.views.selection.CoverSelectionTogglePlayView;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;

public class CoverSongViewHolder extends SongViewHolder {

    public ImageView albumCover;

    /**
     * This initializer calls an overridable method after the superclass constructor but before the
     * rest of this constructor, so overrides must not rely on subclass fields, which are not yet
     * set.
     */
    private final Picasso.Priority mCoverLoadPriority = getCoverLoadPriority();

    private @DrawableRes final int mCoverPhResId;
    private int mCoverSize;

    public CoverSongViewHolder(View itemView, int selectionViewId) {
        this(itemView, selectionViewId, null);
    }

    public CoverSongViewHolder(View itemView, int selectionViewId, @Nullable AppearancePojo appearance) {
        super(itemView, selectionViewId);

        mCoverSize = getCoverSizePx();

        albumCover = (ImageView) itemView.findViewById(R.id.album_cover);

        // Without an appearance the overridable default placeholder is used; with one, the dark or
        // light small placeholder follows its theme.
        if (appearance == null) {
            mCoverPhResId = getDefaultCoverPhResId();
        } else {
            mCoverPhResId = FansSdkHelper.Appearance.isDarkTheme(appearance) ?
                    R.drawable.ic_ph_album_small_dark : R.drawable.ic_ph_album_small_light;
        }

        // Cover taps reach onClick below; taps on any other view go to the base class.
        albumCover.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_cover) {
            onCoverClicked(playable, isCurrentPlayerItem);
        } else super.onClick(v);
    }

    @Override
    public void bind(@NonNull PlayablePojo song) {
        super.bind(song);

        loadCoverPicture(song);
    }

    @Override
    protected void onPlayerStateChange(boolean isPlaying) {
        // Keeps the cover toggle's playing state in step with the player.
        getSelectionView().setPlaying(isPlaying);
    }

    @NonNull
    @Override
    protected CoverSelectionTogglePlayView getSelectionView() {
        return (CoverSelectionTogglePlayView) super.getSelectionView();
    }

    @Override
    protected int getSelectionViewId() {
        return R.id.cover_play_toggle;
    }

    /**  Can be extended to provide a different priority for different cover sizes. */
    protected Picasso.Priority getCoverLoadPriority() {
        return Picasso.Priority.LOW;
    }

    protected int getCoverSizePx() {
        return itemView.getResources().getDimensionPixelSize(R.dimen.cover_songs_cover_size);
    }

    protected @DrawableRes int getDefaultCoverPhResId() {
        return R.drawable.ic_ph_album_small_light;
    }

    /**
     * For the current player item the tap toggles play and pause; for any other row it is
     * forwarded as a click on the whole item view.
     */
    protected void onCoverClicked(PlayablePojo song, boolean isCurrentPlayerItem) {
        if (isCurrentPlayerItem) {
            getPlayerManager().togglePlay();
        } else {
            itemView.performClick();
        }
    }

    /**
     * Uses the size and placeholder fixed in the constructor and the priority from
     * getCoverLoadPriority, which subclasses can raise.
     */
    protected void loadCoverPicture(@NonNull PlayablePojo song) {
        PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(),
                FansSdkHelper.Album.getCoverPath(song.getAlbum(), mCoverSize),
                mCoverPhResId, mCoverSize)
                .placeholder(mCoverPhResId)
                .error(mCoverPhResId)
                .priority(mCoverLoadPriority)
                .into(albumCover);
    }
}
