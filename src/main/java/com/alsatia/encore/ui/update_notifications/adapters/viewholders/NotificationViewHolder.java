/*
 * Renders one row of the update-notifications list: a subject thumbnail, a sentence with
 * highlighted parts, a relative time, and a faded look for read items. bind drives the work.
 * bindImage picks a cover URI by subject type and gives it to Picasso along with a placeholder.
 * bindText resolves a plural string from the notification type and subject type, fills it with the
 * count and display name, and splits it on highlight markers into styled BabushkaText pieces.
 * Unrecognised types go to AppUtils.throwOrLog and fall back to a "-" message or the placeholder
 * image.
 */
package com.alsatia.encore.ui.update_notifications.adapters.viewholders;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.PluralsRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.utils.FontManager;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.TimeUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

import org.joda.time.DateTime;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Views are looked up once in the constructor and reused on every bind; rows respond to both taps
 * and long presses.
 */
public class NotificationViewHolder extends RecyclerViewHolder<NotificationPojo> {
    /**
     * Log tag passed to AppUtils.throwOrLog when a notification or subject type is not recognised.
     */
    private static final String TAG = NotificationViewHolder.class.getSimpleName();

    ViewGroup mContainer;
    ImageView mPic;
    BabushkaText mMessage;
    TextView mTime;
    PrettyTime mPrettyTime;

    /**
     * Thumbnail edge in pixels, converted from 48dp for the current screen (96px at density 2.0).
     * It is passed to every cover-path helper and to Picasso, so the requested image matches the
     * view.
     */
    final int mPicSize;

    public NotificationViewHolder(View itemView, int viewType) {
        super(itemView, viewType);

        mContainer = (ViewGroup) itemView.findViewById(R.id.content);
        mPic = (ImageView) itemView.findViewById(R.id.notification_pic);
        mMessage = (BabushkaText) itemView.findViewById(R.id.notification_message);
        mTime = (TextView) itemView.findViewById(R.id.notification_time);
        mPrettyTime = TimeUtils.getPrettyTimeInstance();

        mPicSize = ConversionUtils.convertDpToPx(48.0f, itemView.getContext());
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isLongClickable() {
        return true;
    }

    @Override
    public void bind(NotificationPojo item) {
        // The image and the text depend only on the item, so each bind fully overwrites what the
        // recycled row showed before.
        bindImage(item.subject);
        bindText(item);

        // this may seem wonky but is just used to fade the color of the item
        mContainer.setAlpha(item.unread ? 1.0f : 0.3f);
    }

    private void bindText(NotificationPojo notification) {
        // The whole message is built before it is parsed for highlight markers; the time is shown
        // relative to now, from notification.latest.
        updateMessageWithStyledText(getFormattedStringForNotification(notification));
        mTime.setText(TimeUtils.getTimeAgo(new DateTime(notification.latest), true));
    }

    private void updateMessageWithStyledText(String message) {
        // Clears pieces left from the previous bind; without this, a recycled row would append the
        // new message to the old one.
        mMessage.reset();

        int currentIndex = 0;
        final String openTag = "[[highlight]]";
        final String closeTag = "[[/highlight]]";
        final int openTagLength = openTag.length();
        final int closeTagLength = closeTag.length();

        // Precondition: every open tag has a matching close tag after it. For
        // "[[highlight]]Ana[[/highlight]] liked it", the open tag is at 0, so "Ana" (chars 13 to
        // 16) becomes highlighted and currentIndex moves to 16+14=30. No tag is found after that,
        // so " liked it" is added as regular text and the loop ends.
        while (currentIndex < message.length()) {
            int highlightTagStart = message.indexOf(openTag, currentIndex);
            int highlightTagEnd = message.indexOf(closeTag, currentIndex);

            // An open tag ahead of currentIndex means there is plain text first, which is emitted
            // before the loop returns to handle the tag itself.
            if (highlightTagStart > currentIndex) {
                // first tag is not at current index, so we display everything behind it as regular text
                mMessage.addPiece(getRegularPiece(message.substring(currentIndex, highlightTagStart)));
                currentIndex = highlightTagStart;
            } else if (highlightTagStart == -1) {
                // tag not found, so just display the rest of the string as remaining text
                mMessage.addPiece(getRegularPiece(message.substring(currentIndex)));
                currentIndex = message.length();
            } else {
                // first tag is opening tag, so we skip the tags and display it as a highlighted piece
                mMessage.addPiece(getHighlightedPiece(message.substring(highlightTagStart + openTagLength, highlightTagEnd)));
                // Jumps past the closing tag, so the next search starts right after the
                // highlighted text.
                currentIndex = highlightTagEnd + closeTagLength;
            }
        }

        // Pieces only reach the screen here, after every segment has been added.
        mMessage.display();
    }

    /**
     * A null subject skips the type lookup and shows the generic activity-updates placeholder with
     * no URI.
     */
    private void bindImage(SocialSubjectPojo subject) {
        Uri cover = null;
        if (subject == null) {
            bindCoverInternal(cover, R.drawable.ph_activity_updates_light);
            return;
        }
        // The placeholder is chosen per subject type, with the generic activity-updates image as
        // the fallback for types that have no placeholder of their own.
        int phResId = FansSdkHelper.Social.getNotificationPlaceholderRes(subject.type,
            R.drawable.ph_activity_updates_light);
        // Each case casts details to the class that matches subject.type, so details must really
        // be that class, or the cast throws ClassCastException.
        switch (subject.type) {
            case "text":
                cover = FansSdkHelper.Social.getPicturePath((SocialPostPojo) subject.details,
                    mPicSize);
                break;
            case "link":
                cover = FansSdkHelper.Social.getPicturePath((SocialPostPojo) subject.details,
                    mPicSize);
                break;
            case "playable":
                cover = FansSdkHelper.Playable.getCoverHelper((PlayablePojo) subject.details,
                    mPicSize);
                break;
            case "album":
                cover = FansSdkHelper.Album.getCoverPath((AlbumPojo) subject.details, mPicSize);
                break;
            case "video":
                // Video subjects may carry a PlayablePojo directly; any other details are
                // converted through socialSubjectToVideoPlayable before the cover lookup.
                PlayablePojo videoPlayable;
                if (subject.details instanceof PlayablePojo) {
                    videoPlayable = (PlayablePojo) subject.details;
                } else {
                    videoPlayable = FansSdkHelper.Social.socialSubjectToVideoPlayable(subject);
                }
                cover = FansSdkHelper.Playable.getCoverHelper(videoPlayable, mPicSize);
                break;
            case "photo":
                cover = FansSdkHelper.Social.getPicturePath((SocialPostPojo) subject.details,
                    mPicSize);
                break;
            case "event":
                cover = SdkHelper.Event.getPicturePath((EventPojo) subject.details, mPicSize);
                break;
            case "artist":
                cover = FansSdkHelper.Artist.getCoverPicPath((ArtistPojo) subject.details, mPicSize);
                break;
            case "user":
                cover = SdkHelper.User.getPicturePath((UserPojo) subject.details, mPicSize);
                break;
            default:
                // An unknown type leaves cover null, so only the placeholder resource is passed
                // on.
                AppUtils.throwOrLog(TAG, "Unknown social subject type: " + subject.type);
                break;
        }

        bindCoverInternal(cover, phResId);
    }

    private void bindCoverInternal(Uri cover, int phResId) {
        // The same resource is set as both placeholder and error image, so one picture shows while
        // loading and when the load fails.
        PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(), cover, phResId, mPicSize)
            .placeholder(phResId)
            .error(phResId)
            .into(mPic);
    }

    /**
     * Highlighted segments are green, 16sp and semibold.
     */
    private BabushkaText.Piece getHighlightedPiece(String text) {
        return new BabushkaText.Piece.Builder(text)
            .textColor(getContext().getResources().getColor(R.color.green_01957a))
            .textSize(ConversionUtils.convertSpToPx(16.0f, getContext()))
            .font(FontManager.getInstance().getTypeface(getContext(), "SourceSansPro-Semibold.otf"))
            .build();
    }

    /**
     * Regular segments use the same 16sp size as highlights, so the two differ only in colour and
     * weight.
     */
    private BabushkaText.Piece getRegularPiece(String text) {
        return new BabushkaText.Piece.Builder(text)
            .textColor(Color.BLACK)
            .textSize(ConversionUtils.convertSpToPx(16.0f, getContext()))
            .font(FontManager.getInstance().getTypeface(getContext(), "SourceSansPro-Regular.otf"))
            .build();
    }

    /**
     * Falls back to "-" when the subject is null or when no plural resource matches the
     * notification and subject types.
     */
    private String getFormattedStringForNotification(NotificationPojo notification) {
        String formatted;
        if (notification.subject == null) {
            formatted = "-";
        } else {
            int stringId = getPluralResIdFor(notification.type, notification.subject.type);

            if (stringId != -1) {
                int count = notification.count;
                String name = FansSdkHelper.Social.getDisplayNameHelper(notification.subject);

                // count is passed twice: once to choose the plural form and once as the first
                // format argument, with the display name second. With count 3 and name "Ana",
                // Android picks the form for 3 and formats it with 3 and "Ana".
                formatted = getContext().getResources().getQuantityString(stringId, count, count, name);
            } else {
                formatted = "-";
            }
        }

        return formatted;
    }

    /**
     * Returns -1 when no plural resource fits; getFormattedStringForNotification checks for that
     * value.
     */
    @PluralsRes
    private int getPluralResIdFor(String notificationType, String subjectType) {
        int resId = -1;

        switch (notificationType) {
            case "social_like":
                resId = getResIdForSocialLike(subjectType);
                break;

            case "social_follow":
                resId = getResIdForSocialFollow(subjectType);
                break;

            case "social_mention":
                resId = getResIdForSocialMention(subjectType);
                break;

            case "social_comment":
                resId = getResIdForSocialComment(subjectType);
                break;

            case "social_share":
                resId = getResIdForSocialShare(subjectType);
                break;

            default:
                // Unknown notification types leave resId at -1 after reporting.
                AppUtils.throwOrLog(TAG, "received unexpected notification type: " + notificationType);
        }

        return resId;
    }

    /**
     * Text and link subjects share the post string. Artist falls through to the default branch, so
     * liking an artist gets no string and yields -1.
     */
    private int getResIdForSocialLike(String subjectType) {
        int resId = -1;
        switch (subjectType) {
            case "text":
            case "link":
                resId = R.plurals.updatenotifications_social_like_post;
                break;

            case "photo":
                resId = R.plurals.updatenotifications_social_like_photo;
                break;

            case "album":
                resId = R.plurals.updatenotifications_social_like_album;
                break;

            case "video":
                resId = R.plurals.updatenotifications_social_like_video;
                break;

            case "event":
                resId = R.plurals.updatenotifications_social_like_event;
                break;

            case "playable":
                resId = R.plurals.updatenotifications_social_like_playable;
                break;

            case "artist":
                // fallthrough

            default:
                AppUtils.throwOrLog(TAG, "received unexpected subject type for a social like: " + subjectType);
     }

        return resId;
    }

    /**
     * Follows are mapped only for user and artist subjects; every other subject type yields -1.
     */
    private int getResIdForSocialFollow(String subjectType) {
        int resId = -1;
        switch (subjectType) {
            case "user":
                resId = R.plurals.updatenotifications_social_follow_user;
                break;

            case "artist":
                resId = R.plurals.updatenotifications_social_follow_artist;
                break;

            default:
                AppUtils.throwOrLog(TAG, "received unexpected subject type for a social follow: " + subjectType);
        }

        return resId;
    }

    /**
     * Maps text and link to the post string, plus photo, album, video, event, playable and artist;
     * a user subject is not mapped.
     */
    private int getResIdForSocialMention(String subjectType) {
        int resId = -1;
        switch (subjectType) {
            case "text":
            case "link":
                resId = R.plurals.updatenotifications_social_mention_post;
                break;

            case "photo":
                resId = R.plurals.updatenotifications_social_mention_photo;
                break;

            case "album":
                resId = R.plurals.updatenotifications_social_mention_album;
                break;

            case "video":
                resId = R.plurals.updatenotifications_social_mention_video;
                break;

            case "event":
                resId = R.plurals.updatenotifications_social_mention_event;
                break;

            case "playable":
                resId = R.plurals.updatenotifications_social_mention_playable;
                break;

            case "artist":
                resId = R.plurals.updatenotifications_social_mention_artist;
                break;

            default:
                AppUtils.throwOrLog(TAG, "received unexpected subject type for a social mention: " + subjectType);
        }

        return resId;
    }

    /**
     * Same subject mapping as mentions: text and link share the post string, seven resources in
     * all, and a user subject is not mapped.
     */
    private int getResIdForSocialComment(String subjectType) {
        int resId = -1;
        switch (subjectType) {
            case "text":
            case "link":
                resId = R.plurals.updatenotifications_social_comment_post;
                break;

            case "photo":
                resId = R.plurals.updatenotifications_social_comment_photo;
                break;

            case "album":
                resId = R.plurals.updatenotifications_social_comment_album;
                break;

            case "video":
                resId = R.plurals.updatenotifications_social_comment_video;
                break;

            case "event":
                resId = R.plurals.updatenotifications_social_comment_event;
                break;

            case "playable":
                resId = R.plurals.updatenotifications_social_comment_playable;
                break;

            case "artist":
                resId = R.plurals.updatenotifications_social_comment_artist;
                break;

            default:
                AppUtils.throwOrLog(TAG, "received unexpected subject type for a social comment: " + subjectType);
        }

        return resId;
    }

    /**
     * Same subject mapping as mentions and comments, using the share plural resources.
     */
    private int getResIdForSocialShare(String subjectType) {
        int resId = -1;
        switch (subjectType) {
            case "text":
            case "link":
                resId = R.plurals.updatenotifications_social_share_post;
                break;

            case "photo":
                resId = R.plurals.updatenotifications_social_share_photo;
                break;

            case "album":
                resId = R.plurals.updatenotifications_social_share_album;
                break;

            case "video":
                resId = R.plurals.updatenotifications_social_share_video;
                break;

            case "event":
                resId = R.plurals.updatenotifications_social_share_event;
                break;

            case "playable":
                resId = R.plurals.updatenotifications_social_share_playable;
                break;

            case "artist":
                resId = R.plurals.updatenotifications_social_share_artist;
                break;

            default:
                AppUtils.throwOrLog(TAG, "received unexpected subject type for a social share: " + subjectType);
        }

        return resId;
    }
}
