/*
 * Shows one album in a list: the constructors look up the child views, wire the play and options
 * buttons, and fix the cover size, load priority, placeholder and default text background once per
 * holder. bind then fills the cover, title, artist, premium badge and text background colour for
 * each album. A tap on play pauses the player, fetches the album's tracks and starts them from the
 * first one. A tap on options posts an event carrying the bound album. Subclasses change the cover
 * size, priority and placeholder, and the play and options handling, through the protected hooks.
 */
package com.alsatia.encore.ui.adapters.viewholders.base;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.AlbumOptionClickEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class AlbumViewHolder extends RecyclerViewHolder<AlbumPojo>
        implements View.OnClickListener {

    /**
     * bind always passes this flag, so while it is false bind sets the text background colour
     * directly and never animates it.
     */
    private static final boolean ANIMATED_BG_COLOR = false;

    public SquaredImageView albumCover;
    public TextView albumTitle;
    public TextView albumArtist;
    public ImageView playBtn;
    public ImageView optionsBtn;
    public ImageView premiumView;

    /**
     * Stays null until the first bind, and the click handlers read it.
     */
    AlbumPojo album;

    @ColorInt
    private final int mDefaultBgColor;
    private final Picasso.Priority mCoverLoadPriority;
    private final int mCoverSize;
    @DrawableRes
    private final int mCoverPhResId;

    /**
     * A bare null can only match the AppearancePojo overload, so this uses the default placeholder
     * and the colour resource for the text background.
     */
    public AlbumViewHolder(View albumView, int viewType) {
        this(albumView, viewType, null);
    }

    public AlbumViewHolder(View albumView, int viewType, @ColorInt int defaultBgColor) {
        this(albumView, viewType, null, defaultBgColor);
    }

    public AlbumViewHolder(View albumView, int viewType, @Nullable AppearancePojo appearance) {
        this(albumView, viewType, appearance,
                albumView.getResources().getColor(R.color.album_info_bg_color));
    }

    public AlbumViewHolder(View albumView, int viewType, @Nullable AppearancePojo appearance, @ColorInt int defaultBgColor) {
        super(albumView, viewType);
        albumCover = (SquaredImageView) albumView.findViewById(R.id.album_cover);
        albumTitle = (TextView) albumView.findViewById(R.id.album_title);
        albumArtist = (TextView) albumView.findViewById(R.id.album_artist);
        playBtn = (ImageView) albumView.findViewById(R.id.album_play);
        optionsBtn = (ImageView) albumView.findViewById(R.id.album_options);
        premiumView = (ImageView) albumView.findViewById(R.id.badge_premium);

        playBtn.setOnClickListener(this);
        optionsBtn.setOnClickListener(this);

        mDefaultBgColor = defaultBgColor;
        // These overridable getters run during construction, so an override must not depend on its
        // own subclass's fields, which are not yet set here.
        mCoverLoadPriority = getCoverLoadPriority();
        mCoverSize = getCoverSize();

        // With no appearance the subclass hook picks the placeholder; otherwise a dark theme picks
        // the dark album placeholder and any other theme the regular one.
        if (appearance == null)
            mCoverPhResId = getDefaultCoverPhResId();
        else
            mCoverPhResId = FansSdkHelper.Appearance.isDarkTheme(appearance) ? R.drawable.ph_album_dark : R.drawable.ph_album;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isLongClickable() {
        return false;
    }

    @Override
    public void bind(AlbumPojo item) {
        album = item;

        // The cover path is requested at mCoverSize, and the same drawable serves as both
        // placeholder and error image. The cast means the cover view has to act as a Picasso
        // Target.
        PicassoHelper.loadUriOrPlaceholder(
                EncorePicasso.get(),
                FansSdkHelper.Album.getCoverPath(item, mCoverSize),
                mCoverPhResId,
                mCoverSize)
                .placeholder(mCoverPhResId).error(mCoverPhResId)
                .priority(mCoverLoadPriority)
                .into((Target) albumCover);

        albumTitle.setText(FansSdkHelper.Playable.getDisplayTitle(item));

        final String artist = FansSdkHelper.Album.getDisplayArtist(item);
        // An empty artist hides the line with INVISIBLE rather than GONE, so the row keeps its
        // height.
        if ( !TextUtils.isEmpty(artist) ) {
            albumArtist.setText(artist);
            albumArtist.setVisibility(View.VISIBLE);
        }
        else {
            albumArtist.setVisibility(View.INVISIBLE);
        }

        premiumView.setVisibility(FansAvailabilityHelper.requiresPremiumLabel(item) ? View.VISIBLE : View.GONE);

        setTextsBackgroundColor(ANIMATED_BG_COLOR, FansSdkHelper.Album.getRelevantColor(item, mDefaultBgColor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_play:
                // getAdapterPosition is handed on as pos, and album is whatever the last bind
                // stored.
                onPlayClickedInternal(album, getAdapterPosition());
                break;

            case R.id.album_options:
                onOptionsClicked(album, getAdapterPosition());
                break;
        }
    }

    void setTextsBackgroundColor(boolean animated, @ColorInt int endColor) {
        // The colour is set directly when no animation is asked for, or when the target already
        // equals the default, since animating from X to X shows nothing. For example, with default
        // X, target Y and animated true, both texts fade from X to Y over 350 ms.
        if (!animated || endColor == mDefaultBgColor) {
            albumTitle.setBackgroundColor(endColor);
            albumArtist.setBackgroundColor(endColor);
        }
        else {
            AnimHelper.setViewBackgroundColorAnimated(albumTitle, mDefaultBgColor, endColor, 350);
            AnimHelper.setViewBackgroundColorAnimated(albumArtist, mDefaultBgColor, endColor, 350);
        }
    }

    private void onPlayClickedInternal(AlbumPojo item, int pos) {
        // The play is registered with StatsMgr before the overridable handler runs, so overriding
        // onPlayClicked still counts it.
        StatsMgr.get().registerPlay(item);
        onPlayClicked(item, pos);
    }

    protected int getDefaultCoverPhResId() {
        return R.drawable.ph_album;
    }

    protected Picasso.Priority getCoverLoadPriority() {
        return Picasso.Priority.NORMAL;
    }

    protected int getCoverSize() {
        return FansSdkHelper.Album.getSizeForListImg();
    }

    protected void onPlayClicked(final AlbumPojo item, int pos) {
        // We pause the player no matter what
        PlayerManager.get().pausePlayer();

        // A helper result of 1 loads the album's songs from the library endpoint, which wraps them
        // in a ListItemsResponse. Any other value loads the album's playables from the catalogue
        // endpoint as a plain list. Either way playback starts at index 0.
        if (FansSdkHelper.AlsatiaMedia.getMediaSourceHelper(item) == 1) {
            EncoreSdk.get().getRestClient().getLibrary().getAlbums().getSongs(
                    item.id,
                    new SimpleCallback<ListItemsResponse<CollectionPlayablePojo>>() {
                @Override
                public void onSuccess(ListItemsResponse<CollectionPlayablePojo> data) {
                    PlayerManager.get().setPlayablesAndPlayFrom(data.getItems(), 0);
                }

                @Override
                public void onFailure() {
                    ToastHelper.showConnectivityAwareError(0);
                }
            });
        }
        else {
            EncoreSdk.get().getRestClient().getCatalogue().getAlbums().getPlayables(
                    item.id,
                    new SimpleCallback<List<CataloguePlayablePojo>>() {
                        @Override
                        public void onSuccess(List<CataloguePlayablePojo> data) {
                            PlayerManager.get().setPlayablesAndPlayFrom(data, 0);
                        }

                        @Override
                        public void onFailure() {
                            ToastHelper.showConnectivityAwareError(0);
                        }
                    });
        }
    }

    protected void onOptionsClicked(final AlbumPojo item, int pos) {
        // No event is posted when nothing has been bound yet.
        if (item != null) {
            EventBus.get().post(new AlbumOptionClickEv(item));
        }
    }

}
