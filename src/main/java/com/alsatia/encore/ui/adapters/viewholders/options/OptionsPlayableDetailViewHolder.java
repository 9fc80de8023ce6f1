/*
 * Shows a playable on an options screen as a cover, a display title and a social bar with a like
 * toggle. Each bind keeps the item in mPlayable as a FansPlayablePojo and injects cached social
 * info. It then draws through bindInternal, and for sociable items asks SocialManager to hydrate
 * social fields, binding mPlayable again on success. A like tap flips the bar at once and sends
 * like or unlike; the shared mLikeActionCallback then injects cached info again and redraws the
 * bar from the returned SocialInfo. The cover loads in two steps: a song-list size first, then an
 * album-list size.
 */
package com.alsatia.encore.ui.adapters.viewholders.options;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.ui.views.SocialBarView;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.squareup.picasso.Target;

import java.util.List;

public class OptionsPlayableDetailViewHolder extends RecyclerViewHolder<PlayablePojo> {
    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------

    private final static boolean SHOW_SONG_NUMBER_ON_TITLE = false;
    // ------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------
    /** Cached Playable */
    FansPlayablePojo mPlayable;

    boolean mIsLightTheme;
    SocialManager mSocialManager;
    /**
     * Chosen once in the constructor from the theme and used as both the placeholder and the error
     * image for every cover load.
     */
    @DrawableRes
    private final int mPhResId;


    // View references
    public EncoreImageView cover;
    public TextView songTitle;
    public SocialBarView socialBar;


    /**
     * Set when a hydration request reaches its result and never cleared. Requests started before
     * that each still run; after it, binds use cache injection only.
     */
    private boolean mHydrated;

    private final int mRealCoverSize;
    /**
     * Pixel sizes for the two gradual load steps: the album list image size from the SDK helper
     * and the cover-songs dimension.
     */
    private final int mListAlbumCoverSize;
    private final int mListSongAlbumCoverSize;


    // ------------------------------------------------------------------------
    // CONSTRUCTOR
    // ------------------------------------------------------------------------

    public OptionsPlayableDetailViewHolder(View itemView, int viewType, AppearancePojo appearance) {
        super(itemView, viewType);

        cover = (EncoreImageView) itemView.findViewById(R.id.item_cover);

        songTitle = (TextView) itemView.findViewById(R.id.song_title);
        socialBar = (SocialBarView) itemView.findViewById(R.id.social_bar);

        socialBar.setOnSocialBarClickListener(new SocialBarView.OnSocialBarClickListener() {
            @Override
            public void onClickedLike(boolean wasLiked) {
                // Flips the bar to the new state before the request, so the tap shows at once.
                // mLikeActionCallback later replaces this with the SocialInfo the request returns.
                SocialBarView.Helper.setLikedHelper(socialBar, !wasLiked);

                // wasLiked is the state before the tap: false sends like and true sends unlike,
                // each on mPlayable as bound at click time.
                if (!wasLiked) {
                    SocialManager.get().like(mPlayable, mLikeActionCallback);
                } else {
                    SocialManager.get().unlike(mPlayable, mLikeActionCallback);
                }
            }

            @Override
            public void onClickedComment(boolean wasCommented) {
                // Treats a comment tap as a tap on the whole row by firing the view's click
                // listener.
                getView().performClick();
            }

            @Override
            public void onClickAddTo(boolean wasAddedToCollection) { }

            @Override
            public void onClickShare() {
            }

            @Override
            public void onClickOptions() {
            }
        });

        // Theme logic
        mIsLightTheme = FansSdkHelper.Appearance.isLightTheme(appearance);

        mPhResId = getAlbumPlaceholderRes(mIsLightTheme);

        socialBar.setIsLightTheme(mIsLightTheme);

        cover.setFadeFromCache(false);
        cover.setUseCustomTransition(true);

        mSocialManager = SocialManager.get();

        mRealCoverSize = itemView.getResources().getDimensionPixelSize(R.dimen.playable_opts_cover_detail_size);

        mListAlbumCoverSize = FansSdkHelper.Album.getSizeForListImg();
        mListSongAlbumCoverSize = itemView.getResources().getDimensionPixelSize(R.dimen.cover_songs_cover_size);
    }


    // ------------------------------------------------------------------------
    // OVERRIDES
    // ------------------------------------------------------------------------

    /**
     * Force social hydration
     */
    @Override
    public void bind(PlayablePojo item) {
        // A FansPlayablePojo is reused as is and anything else is wrapped, so the rest of bind and
        // the callbacks always work on a FansPlayablePojo.
        mPlayable = getFansPlayable(item);
        final boolean isSociable = FansSdkHelper.Social.isSociable(mPlayable);

        // Injecting before bindInternal lets the first draw show whatever social info is already
        // cached.
        if (isSociable) {
            // Inject social info if available in cache
            mSocialManager.injectSocialInfo(mPlayable);
        }


        // Bind ui
        bindInternal(mPlayable);

        if (isSociable) {
            // The re-bind from onSuccess passes through here again. It starts no new request
            // provided onPreResultCallback has set mHydrated first.
            if (!mHydrated) {
                // Force social hydration
                // then re-bind on result
                String[] hydrateFields = FansSdkHelper.Social.getDefaultHydrateFieldsFor(mPlayable);
                mSocialManager.hydrate(
                        FansSdkHelper.Social.getIdTypeFor(mPlayable),
                        new SocialManager.SocialHydrateCallback() {
                            @Override
                            public void onPreResultCallback() {
                                mHydrated = true;
                            }

                            @Override
                            public void onSuccess(List<SocialInfo> data) {
                                // mPlayable is already a FansPlayablePojo, so getFansPlayable
                                // returns it without wrapping it again. This bind injects the
                                // freshly cached info and redraws the row.
                                bind(mPlayable);
                            }

                            @Override
                            public void onFailure() {
                            }
                        },
                        hydrateFields
                );
            }
        } else {
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            socialBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param playablePojo {@link PlayablePojo} wrapper with usage logic
     */
    private void bindInternal(FansPlayablePojo playablePojo) {
        handleAlbumCoverPicRequest(playablePojo, mPhResId, mPhResId, cover);

        // Reads mPlayable rather than the parameter. bind always passes mPlayable, so both are the
        // same object.
        String title = FansSdkHelper.Playable.getDisplayTitle(mPlayable);
        songTitle.setText(title);

        socialBar.updateWithSocialInfo(mPlayable.social);

        // isClickable returns true in this class, so the clickable background is always set unless
        // a subclass overrides it.
        if (isClickable()) {
            itemView.setBackgroundResource(getClickableBackgroundRes(mIsLightTheme));
        }
    }

    /**
     * Loads the song cover gradually, from the song list size up to the album list size.
     */
    protected void handleAlbumCoverPicRequest(
            PlayablePojo playablePojo,
            int phResId,
            int errorResId,
            Target target) {
        // Sends the song-list-size request first and the album-list-size request second, with the
        // same placeholder and error drawables. cover can be passed here because EncoreImageView
        // is a Picasso Target.
        PicassoHelper.gradualLoad(
                EncorePicasso.get(),
                FansSdkHelper.Playable.getCoverGradualReq(playablePojo, mListSongAlbumCoverSize),
                FansSdkHelper.Playable.getCoverGradualReq(playablePojo, mListAlbumCoverSize),
                phResId,
                errorResId,
                this,
                target);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    private FansPlayablePojo getFansPlayable(PlayablePojo playablePojo) {
        if (playablePojo instanceof FansPlayablePojo) {
            return (FansPlayablePojo) playablePojo;
        } else {
            return new FansPlayablePojo(playablePojo);
        }
    }

    // ------------------------------------------------------------------------
    // CALLBACKS
    // ------------------------------------------------------------------------

    private final SocialManager.SocialActionCallback mLikeActionCallback = new SocialManager.SocialActionCallback() {
        // One shared instance serves every like and unlike. It reads mPlayable when the result
        // arrives, so after a re-bind the cache injection goes to the newly bound item. The bar
        // shows the returned info whether or not successful is true.
        @Override
        public void onResult(boolean successful, SocialInfo info) {
            SocialManager.get().injectSocialInfo(mPlayable);
            socialBar.updateWithSocialInfo(info);
        }
    };


    // ------------------------------------------------------------------------
    // UTILS
    // ------------------------------------------------------------------------

    @DrawableRes
    protected int getAlbumPlaceholderRes(boolean isLightTheme) {
        // Ignores the theme argument; a subclass can override this to return a theme-specific
        // placeholder.
        return R.drawable.ph_album;
    }

    /**
     * Applied in bindInternal only when isClickable returns true.
     */
    @DrawableRes
    protected int getClickableBackgroundRes(boolean isLightTheme) {
        return R.drawable.selector_clickable_masked;
    }
}
