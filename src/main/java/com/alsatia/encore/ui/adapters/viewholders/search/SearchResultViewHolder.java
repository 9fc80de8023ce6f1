/*
 * Binds an artist search result row: a picture loaded through Picasso, the artist name and a
 * follow button. A tap on the button updates it at once and sends follow or unfollow through
 * SocialManager. Each request gets a callback tied to the item bound at tap time. When the result
 * arrives, the callback updates that item's social info, and the row only if the row still shows
 * that item. It shows an error toast if the request failed.
 */
package com.alsatia.encore.ui.adapters.viewholders.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.views.FollowBtnView;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.squareup.picasso.Picasso;

public class SearchResultViewHolder extends RecyclerViewHolder<FansArtistPojo> {
    // ------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------

    ImageView mItemPic;
    TextView mItemLabel;
    FollowBtnView mFollowBtn;
    /**
     * Picture size in pixels, derived from 48dp, used for both the picture path and the image
     * load.
     */
    final int picSize;

    FansArtistPojo mItem;
    /**
     * Mirrors the follow state last shown on the button; updateFollowingUi is the only writer.
     */
    boolean mIsFollowing;


    // ------------------------------------------------------------------------
    // CONSTRUCTOR
    // ------------------------------------------------------------------------

    public SearchResultViewHolder(View itemView, int viewType) {
        super(itemView, viewType);

        mItemPic = (ImageView) itemView.findViewById(R.id.item_pic);
        mItemLabel = (TextView) itemView.findViewById(R.id.item_label);
        mFollowBtn = (FollowBtnView) itemView.findViewById(R.id.follow_btn);

        picSize = FansSdkHelper.Artist.getSizeForPictureImg(ConversionUtils.convertDpToPx(48f, itemView.getContext()));

        mFollowBtn.setOnFollowBtnClickListener(new FollowBtnView.OnFollowBtnClickListener() {
            @Override
            public void onClicked(boolean wasFollowing) {
                // wasFollowing is the state before the tap, so false means follow. The button
                // flips before the request, and the result callback can set it back.
                if (!wasFollowing) {
                    updateFollowingUi(true);
                    // Each click gets its own callback, so a late result from an earlier click
                    // updates the item that was bound when the click happened.
                    SocialManager.get().follow(mItem, getFollowSocialActionCallback());
                } else {
                    updateFollowingUi(false);
                    SocialManager.get().unfollow(mItem, getFollowSocialActionCallback());
                }
            }
        });
    }


    // ------------------------------------------------------------------------
    // PUBLIC API
    // ------------------------------------------------------------------------

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void bind(FansArtistPojo item) {
        // Kept so that follow taps, and the callbacks they create, know which artist this row
        // shows now.
        mItem = item;

        // The dark artist placeholder is passed as the fallback to loadUriOrPlaceholder and also
        // set as the loading and error image.
        PicassoHelper.loadUriOrPlaceholder(
                EncorePicasso.get(),
                FansSdkHelper.Artist.getPicturePath(item, picSize),
                R.drawable.ph_artist_small_dark,
                picSize)
                .priority(Picasso.Priority.HIGH)
                .placeholder(R.drawable.ph_artist_small_dark)
                .error(R.drawable.ph_artist_small_dark)
                .into(mItemPic);

        mItemLabel.setText(item.name);
        // item.social must be non-null here, or bind throws a NullPointerException.
        updateFollowingUi(item.social.isFollowing);
    }

    private void updateFollowingUi(boolean isFollowing) {
        mIsFollowing = isFollowing;
        mFollowBtn.setIsFollowing(isFollowing);
    }


    // ------------------------------------------------------------------------
    // UTILS
    // ------------------------------------------------------------------------

    private void updateSocialInfo(SocialInfo newSocialInfo) {
        mItem.setSocialInfo(newSocialInfo);
        updateFollowingUi(newSocialInfo.isFollowing);
    }

    // ------------------------------------------------------------------------
    // CALLBACKS
    // ------------------------------------------------------------------------

    private SocialManager.SocialActionCallback getFollowSocialActionCallback() {
        // Captures the item bound at tap time, because mItem changes if the row is re-bound before
        // the result arrives.
        final FansArtistPojo item = mItem;
        return new SocialManager.SocialActionCallback() {
            @Override
            public void onResult(boolean successful, SocialInfo info) {
                // Example: tap follow on artist A, then the row is re-bound to B before the
                // result. item is A and mItem is B, so only A's data is updated and B's button
                // stays as it is.
                if (item == mItem) {
                    updateSocialInfo(info);
                } else {
                    item.setSocialInfo(info);
                }
                // The returned info is applied first, even when the request failed; the toast then
                // reports the failure.
                if (!successful) {
                    ToastHelper.showConnectivityAwareError(0, Constants.Toasts.TOAST_DELAY_WHEN_AFTER_LOADING);
                }
            }
        };
    }
}
