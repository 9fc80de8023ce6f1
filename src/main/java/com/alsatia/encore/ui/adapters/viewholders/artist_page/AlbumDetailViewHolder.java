/*
 * Shows one album as a detail row, with its cover, title, artist, a premium badge and a social bar
 * that has like and options actions. The constructor wires the views and the social bar listener
 * and resolves the theme-dependent resources once. bind then stores the album in mAlbumDetails,
 * which every listener reads, so bind must have run before any social bar click. A like tap flips
 * the bar at once and then asks SocialManager to like or unlike; the callback refreshes the bar
 * with the returned info. Subclasses can change the cover size, placeholder and selector through
 * the protected methods.
 */
package com.alsatia.encore.ui.adapters.viewholders.artist_page;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.AlbumOptionClickEv;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.views.SocialBarView;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.squareup.picasso.Target;

public class AlbumDetailViewHolder
        extends RecyclerViewHolder<AlbumDetailViewHolder.AlbumDetailPojo> {

    /**
     * This is fixed to false, so bind always sets the text background directly instead of
     * animating it.
     */
    private static final boolean ANIMATED_BG_COLOR = false;

    private final int mDefaultBgColor;

    @DrawableRes
    private final int mPhResId;

    private final int mRealCoverSize;

    private final int mListAlbumCoverSize;

    private final int mListSongAlbumCoverSize;

    public EncoreImageView cover;

    public TextView albumTitle;
    public TextView albumArtist;

    public SocialBarView socialBar;

    public ImageView premiumView;
    boolean mIsLightTheme;

    AlbumDetailPojo mAlbumDetails;

    @Override public boolean isClickable() {
        return true;
    }

    /**
     * This runs after a like or unlike finishes, whether it succeeded or not. It re-injects the
     * social info into the stored album and redraws the bar with the returned info, which may be
     * null.
     */
    private final SocialManager.SocialActionCallback mLikeActionCallback = new SocialManager.SocialActionCallback() {
        @Override
        public void onResult(boolean successful, @Nullable SocialInfo si) {
            SocialManager.get().injectSocialInfo(mAlbumDetails.album);
            socialBar.updateWithSocialInfo(si);
        }
    };

    public AlbumDetailViewHolder(final View itemView, final int viewType,
                                 @Nullable final AppearancePojo appearance) {
        super(itemView, viewType);

        cover = (EncoreImageView) itemView.findViewById(R.id.album_item_cover);
        albumTitle = (TextView) itemView.findViewById(R.id.album_title);
        albumArtist = (TextView) itemView.findViewById(R.id.album_artist);
        socialBar = (SocialBarView) itemView.findViewById(R.id.album_social_bar);
        premiumView = (ImageView) itemView.findViewById(R.id.badge_premium);

        socialBar.setOnSocialBarClickListener(new SocialBarView.OnSocialBarClickListener() {

            @Override
            public void onClickedLike(final boolean wasLiked) {
                // The bar is flipped before the request is sent, so the tap shows at once; the
                // callback later redraws the bar from the result.
                SocialBarView.Helper.setLikedHelper(socialBar, !wasLiked);

                if(!wasLiked) {
                    SocialManager.get().like(mAlbumDetails.album, mLikeActionCallback);
                } else {
                    SocialManager.get().unlike(mAlbumDetails.album, mLikeActionCallback);
                }
            }

            @Override
            public void onClickedComment(final boolean bypassCallback) {
                // A comment tap is routed to the row's own click, so it follows the same path as
                // tapping the item.
                getView().performClick();
            }

            @Override
            public void onClickAddTo(final boolean wasAdded) {
            }

            @Override
            public void onClickShare() {
            }

            @Override
            public void onClickOptions() {
                // The album is posted on the event bus, and whatever listens there handles the
                // options; the holder opens nothing itself.
                EventBus.get().post(new AlbumOptionClickEv(mAlbumDetails.album));
            }
        });

        mDefaultBgColor = itemView.getResources().getColor(R.color.album_info_bg_color);
        mIsLightTheme = FansSdkHelper.Appearance.isLightTheme(appearance);
        // The placeholder resource is chosen once per holder from the theme, and bind uses it both
        // while loading and on error.
        mPhResId = getAlbumPlaceholderRes(mIsLightTheme);

        socialBar.setIsLightTheme(mIsLightTheme);
        cover.setFadeFromCache(false);
        cover.setUseCustomTransition(true);

        // getCoverSizePx can be overridden and runs inside this constructor, so an override must
        // not rely on its own subclass fields, which are not yet assigned at this point.
        mRealCoverSize = getCoverSizePx();
        mListAlbumCoverSize = FansSdkHelper.Album.getSizeForListImg();
        mListSongAlbumCoverSize = itemView.getResources()
                .getDimensionPixelSize(R.dimen.cover_songs_cover_size);
    }

    public void bind(final AlbumDetailPojo albumDetails) {
        mAlbumDetails = albumDetails;

        // picture
        handleAlbumCoverPicRequest(mAlbumDetails.album, mPhResId,
                                   mPhResId, cover);

        // album title
        albumTitle.setText(FansSdkHelper.Album.getDisplayTitle(albumDetails.album));

        // album artist
        final String artistName = FansSdkHelper.Album.getDisplayArtist(albumDetails.album);
        // Both branches set visibility because the row may be recycled from an album that had an
        // artist; INVISIBLE keeps the line's height.
        if (!TextUtils.isEmpty(artistName)) {
            albumArtist.setText(artistName);
            albumArtist.setVisibility(View.VISIBLE);
        } else {
            albumArtist.setVisibility(View.INVISIBLE);
        }

        // mDefaultBgColor is passed as the fallback, and the resulting color is applied to both
        // the title and artist backgrounds.
        setTextsBackgroundColor(ANIMATED_BG_COLOR,
                FansSdkHelper.Album.getRelevantColor(albumDetails.album, mDefaultBgColor));

        socialBar.updateWithSocialInfo(albumDetails.album.social);

        // premium label
        premiumView.setVisibility(FansAvailabilityHelper.requiresPremiumLabel(albumDetails.album)
                                  ? View.VISIBLE : View.GONE);

        // default selector
        if (isClickable()) {
            // Because isClickable here returns true, the selector is reapplied on every bind,
            // using the theme fixed in the constructor.
            itemView.setBackgroundResource(getClickableBackgroundRes(mIsLightTheme));
        }
    }

    /**
     * The song-list cover size drives the first request and the list album cover size drives the
     * second. The holder itself and the target are both handed to gradualLoad, and phResId and
     * errResId are the drawables used while loading and on failure.
     */
    protected void handleAlbumCoverPicRequest(final FansAlbumPojo album,
                                              int phResId, int errResId, final Target view) {
        // low-res request first, then the full list-size cover
        PicassoHelper.gradualLoad(EncorePicasso.get(),
                                  FansSdkHelper.Album.getCoverGradualReq(album, mListSongAlbumCoverSize),
                                  FansSdkHelper.Album.getCoverGradualReq(album, mListAlbumCoverSize),
                                  phResId, errResId, this, view);
    }

    @DrawableRes
    protected int getAlbumPlaceholderRes(boolean mIsLightTheme) {
        return mIsLightTheme ? R.drawable.ph_album : R.drawable.ph_album_dark;
    }

    @DrawableRes
    protected int getClickableBackgroundRes(boolean mIsLightTheme) {
        return mIsLightTheme ? R.drawable.selector_clickable_white_masked
                             : R.drawable.selector_clickable_masked;
    }

    /**
     * With animated set to true, both texts animate from the default info color to the given color
     * over 350 ms; otherwise the color is set at once.
     */
    void setTextsBackgroundColor(final boolean animated, @ColorInt final int color) {
        if (animated) {
            AnimHelper.setViewBackgroundColorAnimated(albumTitle, R.color.album_info_bg_color, color, 350);
            AnimHelper.setViewBackgroundColorAnimated(albumArtist, R.color.album_info_bg_color, color, 350);
        } else {
            albumTitle.setBackgroundColor(color);
            albumArtist.setBackgroundColor(color);
        }
    }

    protected int getCoverSizePx() {
        return itemView.getResources().getDimensionPixelSize(R.dimen.latest_release_album_cover_size);
    }

    /**
     * Wraps an album for this holder so that album is a FansAlbumPojo. An instance that already is
     * one is kept as is, and any other AlbumPojo is wrapped in a new FansAlbumPojo.
     */
    public static class AlbumDetailPojo {

        public FansAlbumPojo album;

        public AlbumDetailPojo(final AlbumPojo album) {
            if(album instanceof FansAlbumPojo) {
                this.album = (FansAlbumPojo) album;
            } else {
                this.album = new FansAlbumPojo(album);
            }
        }
    }
}
