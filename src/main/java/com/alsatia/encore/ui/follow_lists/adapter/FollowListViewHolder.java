/*
 * Shows one row of a follow list, a user or an artist with a picture, name, badges and follow
 * button. bind clears the previous item, reads item.type ("user" or "artist") and casts the
 * details into mUser or mArtist, so at most one of them is set, and getSociableItem returns
 * whichever one it is. Tapping the follow button updates the button right away, then calls
 * SocialManager to follow or unfollow. The callback writes the returned SocialInfo into the item
 * that was bound when the request started, and it refreshes the UI only if the holder still shows
 * that same item.
 */
package com.alsatia.encore.ui.follow_lists.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.ui.adapters.pojo.FansUserPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.views.FollowBtnView;
import com.alsatia.encore.ui.views.UserArtistPremiumView;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.ISociable;
import com.alsatia.encore.utils.social.SocialManager;
import com.squareup.picasso.Picasso;

public class FollowListViewHolder extends RecyclerViewHolder<SocialEntityPojo> {

    private static final String TAG = FollowListViewHolder.class.getSimpleName();

    ImageView mPictureView;
    TextView mNameView;
    UserArtistPremiumView mBadgesView;
    FollowBtnView mFollowBtnView;

    /**
     * The picture is 48dp converted to pixels, computed once per holder and used both to choose
     * the image path and to size the image load.
     */
    final int mPicSize;

    /**
     * Only one of mArtist and mUser is non-null after a successful bind; resetState clears both
     * before every bind.
     */
    FansArtistPojo mArtist;
    FansUserPojo mUser;

    /**
     * The item's type string drives the switches in bind, followHelper and unfollowHelper.
     */
    String mType;

    public FollowListViewHolder(View itemView, int viewType) {
        super(itemView, viewType);

        mPictureView = (ImageView) itemView.findViewById(R.id.pic);
        mNameView = (TextView) itemView.findViewById(R.id.name);
        mBadgesView = (UserArtistPremiumView) itemView.findViewById(R.id.badges_container);
        mFollowBtnView = (FollowBtnView) itemView.findViewById(R.id.follow_btn);

        mFollowBtnView.setOnFollowBtnClickListener(new FollowBtnView.OnFollowBtnClickListener() {

            @Override
            public void onClicked(boolean wasFollowing) {
                // wasFollowing is the state before the tap, so false leads to a follow and true
                // leads to an unfollow.
                if (!wasFollowing) {
                    followHelper();
                } else {
                    unfollowHelper();
                }
            }
        });

        // picture sizes are equal for artists and users
        mPicSize = ConversionUtils.convertDpToPx(48.0F, itemView.getContext());
    }

    private void followHelper() {
        // The button changes before the request completes, and the callback later sets it from the
        // SocialInfo that comes back.
        updateFollowingUi(true);

        switch (mType) {
            case "user":
                SocialManager.get().follow(mUser, getFollowSocialActionCallback());
                break;

            case "artist":
                SocialManager.get().follow(mArtist, getFollowSocialActionCallback());
                break;

            default:
                AppUtils.throwOrLog(TAG, "Unexpected type for following: " + mType);
                break;
        }
    }

    private void unfollowHelper() {
        // Same early UI update as in followHelper, here showing the not-following state.
        updateFollowingUi(false);

        switch (mType) {
            case "user":
                SocialManager.get().unfollow(mUser, getFollowSocialActionCallback());
                break;

            case "artist":
                SocialManager.get().unfollow(mArtist, getFollowSocialActionCallback());
                break;

            default:
                AppUtils.throwOrLog(TAG, "Unexpected type for unfollowing: " + mType);
                break;
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void bind(SocialEntityPojo item) {
        // A recycled holder could still hold the previous row's user or artist, which
        // getSociableItem would then return.
        resetState();

        mType = item.type;
        Object details = item.details;

        switch (mType) {
            case "user":
                mUser = (FansUserPojo) details;
                bindUser(mUser);
                break;

            case "artist":
                mArtist = (FansArtistPojo) details;
                bindArtist(mArtist);
                break;

            default:
                AppUtils.throwOrLog(TAG, "Unexpected type '" + mType + "' with details of class: "
                        + details.getClass().getSimpleName());
                break;
        }
    }

    private void resetState() {
        mUser = null;
        mArtist = null;
    }

    private void bindArtist(FansArtistPojo artist) {
        // Artists always get the artist badge and never the premium badge.
        updateBadges(false, true);

        PicassoHelper.loadUriOrPlaceholder(
                EncorePicasso.get(),
                FansSdkHelper.Artist.getPicturePath(artist, mPicSize),
                R.drawable.ph_artist_small_dark,
                mPicSize)
                .priority(Picasso.Priority.HIGH)
                .placeholder(R.drawable.ph_artist_small_dark)
                .error(R.drawable.ph_artist_small_dark)
                .into(mPictureView);

        mNameView.setText(artist.getName());

        updateFollowingUi(artist.social.isFollowing);
    }

    private void bindUser(FansUserPojo user) {
        // Users get the premium badge when SdkHelper reports a premium account, and never the
        // artist badge.
        updateBadges(SdkHelper.AccountInfo.isPremiumUser(user), false);

        PicassoHelper.loadUriOrPlaceholder(
                EncorePicasso.get(),
                SdkHelper.User.getPicturePath(user, mPicSize),
                R.drawable.ph_user_small,
                mPicSize)
                .priority(Picasso.Priority.HIGH)
                .placeholder(R.drawable.ph_user_small)
                .error(R.drawable.ph_user_small)
                .into(mPictureView);

        mNameView.setText(user.getName());

        updateFollowingUi(user.social.isFollowing);
    }

    private void updateFollowingUi(boolean isFollowing) {
        mFollowBtnView.setIsFollowing(isFollowing);
    }

    /**
     * A user or artist must be bound here; the new info is stored on it and the button is redrawn
     * to match.
     */
    private void updateSocialInfo(SocialInfo newSocialInfo) {
        getSociableItem().setSocialInfo(newSocialInfo);
        updateFollowingUi(newSocialInfo.isFollowing);
    }

    private ISociable getSociableItem() {
        // Prefers the artist when one is set, and returns null when neither is bound.
        return mArtist == null ? mUser : mArtist;
    }

    private SocialManager.SocialActionCallback getFollowSocialActionCallback() {
        // Captured when the request starts, so the result reaches the same object even if the
        // holder is recycled before the callback runs.
        final ISociable item = getSociableItem();
        return new SocialManager.SocialActionCallback() {

            @Override
            public void onResult(boolean successful, SocialInfo info) {
                // Reference comparison: if the holder still shows this item, its UI is refreshed;
                // otherwise only the model is updated, so the row now showing another item is left
                // as it is.
                if (item == getSociableItem()) {
                    updateSocialInfo(info);
                } else {
                    item.setSocialInfo(info);
                }

                // The returned info is applied whether or not the call succeeded; a failure adds
                // an error toast on top of that.
                if (!successful) {
                    ToastHelper.showConnectivityAwareError(0, Constants.Toasts.TOAST_DELAY_WHEN_AFTER_LOADING);
                }
            }
        };
    }

    private void updateBadges(boolean isPremium, boolean isArtist) {
        mBadgesView.setPremiumAndArtist(isPremium, isArtist);

        // Make visible only if there is at least one
        mBadgesView.setVisibility(isPremium || isArtist ? View.VISIBLE : View.GONE);
    }

}
