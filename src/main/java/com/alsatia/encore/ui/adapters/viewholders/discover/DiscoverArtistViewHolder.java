/*
 * Discover card for an artist showing avatar, cover background, name, handle, follower count, tags
 * and a follow button. bind stores the artist in mItem and fills the views. A follow button tap
 * flips the UI at once, then asks the social manager to follow or unfollow mItem. Each request's
 * callback remembers which artist it was made for, so a reply that arrives after the holder has
 * been rebound updates only that artist's data and leaves the current views alone.
 */
package com.alsatia.encore.ui.adapters.viewholders.discover;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.views.FollowBtnView;
import com.alsatia.encore.ui.views.tags.StaticTagsView;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DiscoverArtistViewHolder extends RecyclerViewHolder<FansArtistPojo> {
    ImageView mPic;
    ImageView mBackground;
    TextView mName;
    TextView mHandle;
    TextView mFollowers;
    StaticTagsView mTags;
    FollowBtnView mFollowBtn;
    Resources mResources;

    /**
     * The artist currently bound; the follow button and new callbacks act on it.
     */
    FansArtistPojo mItem;
    boolean mIsFollowing;

    private final int mPicSize;

    public DiscoverArtistViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        mResources = itemView.getResources();
        mPic = (ImageView) itemView.findViewById(R.id.artist_pic);
        mBackground = (ImageView) itemView.findViewById(R.id.artist_bg);
        mName = (TextView) itemView.findViewById(R.id.artist_name);
        mHandle = (TextView) itemView.findViewById(R.id.artist_handle);
        mFollowers = (TextView) itemView.findViewById(R.id.artist_followers);
        mTags = (StaticTagsView) itemView.findViewById(R.id.artist_tags);
        mFollowBtn = (FollowBtnView) itemView.findViewById(R.id.btn_follow);

        // The layout dimension in pixels is passed through the helper to get the size requested
        // for the avatar.
        mPicSize = FansSdkHelper.Artist.getSizeForPictureImg(itemView.getResources()
                .getDimensionPixelSize(R.dimen.artist_pic_size));

        // Optimistic update: the button shows the new state before the request finishes, and the
        // callback then applies the returned social info.
        mFollowBtn.setOnFollowBtnClickListener(new FollowBtnView.OnFollowBtnClickListener() {
            @Override
            public void onClicked(boolean wasFollowing) {
                if (!wasFollowing) {
                    // Just followed artist
                    updateFollowingUi(true);
                    SocialManager.get().follow(mItem, getFollowSocialActionCallback());

                } else {
                    // Just unfollowed artist
                    updateFollowingUi(false);
                    SocialManager.get().unfollow(mItem, getFollowSocialActionCallback());
                }
            }
        });
    }

    /**
     * Captures mItem at request time. If the holder shows another artist when the reply arrives,
     * the info goes only into the captured item; otherwise it goes into mItem and the button. The
     * info is applied even when success is false, and a failure also shows a connectivity-aware
     * error toast.
     */
    private SocialManager.SocialActionCallback getFollowSocialActionCallback() {
        final FansArtistPojo item = mItem;
        return new SocialManager.SocialActionCallback() {
            @Override
            public void onResult(boolean success, SocialInfo info) {
                if (item != mItem)
                    item.setSocialInfo(info);
                else
                    updateSocialInfo(info);
                if (!success)
                    ToastHelper.showConnectivityAwareError(0, Constants.Toasts.TOAST_DELAY_WHEN_AFTER_LOADING);
            }
        };
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void bind(FansArtistPojo item) {
        mItem = item;

        mTags.setTags(item.tags);
        mName.setText(item.getName());

        String username = item.getUsername();
        // An empty or null username hides the handle but still sets its text, which clears any
        // handle left from a previously bound artist.
        if (TextUtils.isEmpty(username)) {
            mHandle.setText(username);
            mHandle.setVisibility(View.GONE);
        } else {
            mHandle.setText(AppUtils.getUserHandle(username));
            mHandle.setVisibility(View.VISIBLE);
        }
        // The follower count both picks the plural form and fills it in, so a count of 1 selects
        // the singular string.
        mFollowers.setText(mResources.getQuantityString(R.plurals.common_android_followers_num,
                item.social.followersCount, item.social.followersCount));

        updateFollowingUi(item.social.isFollowing);

        // Avatar pic
        Uri picUrl = FansSdkHelper.Artist.getPicturePath(item, mPicSize);
        // The avatar loads at high priority and the background cover at low priority, so the
        // avatar tends to appear first.
        RequestCreator request = PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(), picUrl, R.drawable.ph_artist, mPicSize);
        request.placeholder(R.drawable.ph_artist).error(R.drawable.ph_artist)
                .priority(Picasso.Priority.HIGH)
                .into(mPic);

        // Cover pic for background
        picUrl = FansSdkHelper.Artist.getCoverPicPath(item, FansSdkHelper.Artist.getSizeForCoverImgOnList());
        request = PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(), picUrl, R.drawable.ph_artist_cover,
                FansSdkHelper.Device.getListPicSpanWidthMax());
        request.placeholder(R.drawable.ph_artist_cover)
                .error(R.drawable.ph_artist_cover)
                .priority(Picasso.Priority.LOW)
                .into(mBackground);
    }

    private void updateFollowingUi(boolean isFollowing) {
        mIsFollowing = isFollowing;
        mFollowBtn.setIsFollowing(isFollowing);
    }

    private void updateSocialInfo(SocialInfo newSocialInfo) {
        mItem.setSocialInfo(newSocialInfo);
        updateFollowingUi(newSocialInfo.isFollowing);
    }

}
