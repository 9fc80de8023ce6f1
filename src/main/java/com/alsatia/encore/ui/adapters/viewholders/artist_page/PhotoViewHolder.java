/*
 * Grid cell for an artist's photo posts. The item view itself is the ImageView, and bind loads the
 * post's picture at the social photo list size with a placeholder chosen by theme.
 */
package com.alsatia.encore.ui.adapters.viewholders.artist_page;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.social.post.PhotoSocialPostPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;

public class PhotoViewHolder extends RecyclerViewHolder<PhotoSocialPostPojo> {

    @DrawableRes
    private final int mPhResId;

    private final int mPhotoSize;

    ImageView photo;

    @Override public boolean isClickable() {
        return true;
    }

    @Override public boolean isLongClickable() {
        return false;
    }

    public PhotoViewHolder(final View itemView, final int viewType, final AppearancePojo appearance) {
        super(itemView, viewType);

        photo = (ImageView) itemView;

        mPhotoSize = FansSdkHelper.Social.getPhotoListSize();
        // Any appearance not reported as dark gets the light placeholder.
        mPhResId = FansSdkHelper.Appearance.isDarkTheme(appearance)
                   ? R.drawable.ph_photos_dark : R.drawable.ph_photos_light;
    }

    @Override public void bind(final PhotoSocialPostPojo item) {
        // The same drawable is used as the placeholder and the error image, so a failed load looks
        // like one that is still loading. Low priority lets other image requests go first.
        PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(),
                                           FansSdkHelper.Social.getPicturePath(item, mPhotoSize), mPhResId, mPhotoSize)
                     .placeholder(mPhResId)
                     .error(mPhResId)
                     .priority(Picasso.Priority.LOW)
                     .into(photo);
    }
}
