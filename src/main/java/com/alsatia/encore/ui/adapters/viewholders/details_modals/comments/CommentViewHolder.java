/*
 * Comment row that shows the creator's picture, name, handle and badges, the comment text and a
 * relative creation time. bind chooses user or artist rendering from the entity type string and
 * caches the entity and the artist flag. When the picture, name or handle is tapped, onClick posts
 * those cached values on the event bus. The constructor finds the views, sizes pictures at 48 dp
 * and prepares the relative-time formatter that bind relies on.
 */
package com.alsatia.encore.ui.adapters.viewholders.details_modals.comments;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialComment;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.android.sdk.utils.DateUtils;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.onCommentCreatorClickEv;
import com.alsatia.encore.ui.views.UserArtistPremiumView;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.TimeUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.joda.time.DateTime;
import org.ocpsoft.prettytime.PrettyTime;

public class CommentViewHolder extends RecyclerViewHolder<SocialComment> implements View.OnClickListener {
    private static final String TAG = CommentViewHolder.class.getSimpleName();

    /**
     * bind formats with mPrettyTime without a null check, so this flag must stay true for the
     * constructor to create the formatter.
     */
    private static final boolean USE_PRETTY_TIME = true;

    ImageView userPic;
    ImageView verifiedBadge;
    TextView userName;
    TextView userHandle;
    TextView comment;
    TextView when;
    UserArtistPremiumView mBadgesView;

    private final int mPicSize;

    private PrettyTime mPrettyTime;
    /**
     * Set by bind and read by onClick, so a tap reports the creator of the comment last bound to
     * this row.
     */
    SocialEntityPojo creatorEntity;
    boolean isArtist;

    public CommentViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        userPic = (ImageView) itemView.findViewById(R.id.user_pic);
        verifiedBadge = (ImageView) itemView.findViewById(R.id.user_verified);
        userName = (TextView) itemView.findViewById(R.id.user_name);
        userHandle = (TextView) itemView.findViewById(R.id.user_handle);
        comment = (TextView) itemView.findViewById(R.id.user_comment);
        when = (TextView) itemView.findViewById(R.id.label_time);
        mBadgesView = (UserArtistPremiumView) itemView.findViewById(R.id.badges_container);
        mPicSize = ConversionUtils.convertDpToPx(48.0F, itemView.getContext());

        // Prepare DateTime helper
        if(USE_PRETTY_TIME)
            mPrettyTime = TimeUtils.getPrettyTimeInstance();

        userPic.setOnClickListener(this);
        userName.setOnClickListener(this);
        userHandle.setOnClickListener(this);
    }


    @Override
    public void bind(SocialComment item) {
        // Bind entity
        switch (item.entity.type) {
            // details is cast according to the type name: "user" must hold a UserPojo and "artist"
            // an ArtistPojo, or the cast throws.
            case "user":
                isArtist = false;
                UserPojo user = (UserPojo) item.entity.details;
                bindUser(user);
                break;

            case "artist":
                isArtist = true;
                ArtistPojo artist = (ArtistPojo) item.entity.details;
                bindArtist(artist);
                break;

            // For any other type, the creator views and isArtist keep whatever the previous bind
            // left in them; only the entity, text and time are updated.
            default:
                Logger.e(TAG, "Unexpected type item for a comment: " + item.entity.type);
                break;
        }

        // Cache entity details
        creatorEntity = item.entity;

        // Bind comment data
        comment.setText(item.message);

        // Bind date
        DateTime createdAt = getCreationDate(item);
        when.setText(mPrettyTime.format(createdAt.toDate()));
    }

    /**
     * Parses the ISO 8601 string and replaces any time that is not before now with now minus 3
     * seconds, so the relative label refers to the past; a comment stamped five seconds in the
     * future is shown as created three seconds ago.
     */
    private DateTime getCreationDate(SocialComment item) {
        DateTime createdAt = DateUtils.getDateFromIso8601(item.createdAt);
        if (!createdAt.isBeforeNow()) {
            // Fix any creation dates ahead of now
            createdAt = DateTime.now().minusSeconds(3);
        }
        return createdAt;
    }

    /**
     * Artists get the artist badge and never the premium one; the dark artist placeholder is used
     * both while loading and on error.
     */
    private void bindArtist(ArtistPojo artist) {
        updateBadges(false, true);
        userName.setText(artist.getName());
        userHandle.setText(AppUtils.getUserHandle(artist.getUsername()));
        Uri picUrl = FansSdkHelper.Artist.getPicturePath(artist, mPicSize);
        RequestCreator coverRequest = PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(), picUrl, R.drawable.ph_artist_small_dark,
                mPicSize);
        coverRequest.placeholder(R.drawable.ph_artist_small_dark).error(R.drawable.ph_artist_small_dark)
                .priority(Picasso.Priority.NORMAL)
                .into(userPic);
    }

    /**
     * Users get the premium badge when the account info says so and never the artist badge; the
     * small user placeholder is used both while loading and on error.
     */
    private void bindUser(final UserPojo user) {
        updateBadges(SdkHelper.AccountInfo.isPremiumUser(user), false);
        userName.setText(user.getName());
        userHandle.setText(AppUtils.getUserHandle(user.getUsername()));
        Uri picUrl = SdkHelper.AccountInfo.getPicturePath(user, mPicSize);
        RequestCreator coverRequest = PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(), picUrl, R.drawable.ph_user_small,
                mPicSize);
        coverRequest.placeholder(R.drawable.ph_user_small).error(R.drawable.ph_user_small)
                .priority(Picasso.Priority.NORMAL).into(userPic);
    }

    @Override
    public void onClick(View v) {
        // Forward a userClick event to the BUS
        EventBus.get().post(new onCommentCreatorClickEv(isArtist, creatorEntity));
    }

    /**
     * The container is gone when neither badge applies, so it takes no space in the row.
     */
    private void updateBadges(boolean premium, boolean artist) {
        // Hide badges container when not applicable
        mBadgesView.setPremiumAndArtist(premium, artist);
        mBadgesView.setVisibility(premium || artist ? View.VISIBLE : View.GONE);
    }

}
