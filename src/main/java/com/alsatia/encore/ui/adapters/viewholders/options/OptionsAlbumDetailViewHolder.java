/*
 * Draws an album detail row on an options screen through AlbumDetailViewHolder and adds social
 * data around it. Each bind copies any cached social info into the album, then draws the row with
 * the parent's bind. For sociable albums, until a hydration request has reached its result, it
 * asks SocialManager for fresh social fields and binds the same album again on success. Albums
 * that are not sociable get their social bar hidden.
 */
package com.alsatia.encore.ui.adapters.viewholders.options;

import android.view.View;

import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.AlbumDetailViewHolder;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;

import java.util.List;

public class OptionsAlbumDetailViewHolder extends AlbumDetailViewHolder {
    // ------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------

    SocialManager mSocialManager;

    /**
     * Set once a hydration request reaches its result callback and never cleared. After that,
     * every bind of this holder, for any album, uses cache injection only and starts no request.
     */
    private boolean mHydrated;


    // ------------------------------------------------------------------------
    // CONSTRUCTOR
    // ------------------------------------------------------------------------

    public OptionsAlbumDetailViewHolder(View itemView, int viewType, AppearancePojo appearance) {
        super(itemView, viewType, appearance);

        mSocialManager = SocialManager.get();
    }

    // ------------------------------------------------------------------------
    // OVERRIDES
    // ------------------------------------------------------------------------

    /**
     * Force social hydration
     */
    @Override
    public void bind(final AlbumDetailPojo albumDetails) {
        final boolean isSociable = FansSdkHelper.Social.isSociable(albumDetails.album);
        if (isSociable) {
            // Inject social info if available in cache
            mSocialManager.injectSocialInfo(albumDetails.album);
        }

        // Bind ui
        super.bind(albumDetails);

        if (isSociable) {
            // The re-bind from onSuccess comes back through here. It starts no second request only
            // if onPreResultCallback has already set mHydrated by then.
            if (!mHydrated) {
                // Force social hydration
                // then re-bind on result
                String[] hydrateFields = FansSdkHelper.Social.getDefaultHydrateFieldsFor(albumDetails.album);
                mSocialManager.hydrate(
                        FansSdkHelper.Social.getIdTypeFor(albumDetails.album),
                        new SocialManager.SocialHydrateCallback() {
                            @Override
                            public void onPreResultCallback() {
                                mHydrated = true;
                            }

                            @Override
                            public void onSuccess(List<SocialInfo> data) {
                                // Runs the whole bind again with the same album, so the newly
                                // cached info is injected before the parent redraws the row.
                                bind(albumDetails);
                            }

                            @Override
                            public void onFailure() {
                            }
                        },
                        hydrateFields
                );
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the bar's space in the layout, so the row does not
            // shift.
            socialBar.setVisibility(View.INVISIBLE);
        }
    }


    // ------------------------------------------------------------------------
    // UTILS
    // ------------------------------------------------------------------------

    @Override
    protected int getCoverSizePx() {
        return itemView.getResources().getDimensionPixelSize(R.dimen.album_opts_cover_detail_size);
    }

    @Override
    protected int getAlbumPlaceholderRes(boolean isLightTheme) {
        return R.drawable.ph_album;
    }

    @Override
    protected int getClickableBackgroundRes(boolean isLightTheme) {
        return R.drawable.selector_clickable_masked;
    }
}
