/*
 * Turns a video social post into a playable, filling id, title, description, availability and a
 * stream built from the post's first video media. It also copies those extra fields from another
 * VideoPlayablePojo and adds the description to the parent's parcel data. The post-based
 * constructor sets mediaSource straight on the field, so album normalization in setMediaSource
 * does not run there.
 */
package com.alsatia.encore.ui.adapters.pojo.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.AvailabilityDetailsPojo;
import com.alsatia.android.sdk.rest.pojo.ExternalVideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.StreamsPojo;
import com.alsatia.android.sdk.rest.pojo.VideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.VideoSocialPostPojo;
import com.alsatia.android.sdk.utils.Filterable;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

/**
 * Adapts a video post ({@link VideoSocialPostPojo}) to a Playable.
 */
public class VideoPlayablePojo extends FansPlayablePojo implements Parcelable, Filterable {

    private static final String TAG = VideoPlayablePojo.class.getSimpleName();

    public String description;
    /**
     * Not written to the parcel, so an instance rebuilt from a parcel has it null.
     */
    public VideoSocialPostPojo originalSocialPost;

    public VideoPlayablePojo(Parcel in) {
        super(in);
        // Read after all FansPlayablePojo fields, matching writeToParcel.
        description = in.readString();
    }

    public VideoPlayablePojo(PlayablePojo playablePojo) {
        super(playablePojo);
        if (playablePojo instanceof VideoPlayablePojo) {
            final VideoPlayablePojo thatFan = (VideoPlayablePojo) playablePojo;
            // Only a VideoPlayablePojo source carries these fields; any other playable leaves both
            // null.
            description = thatFan.description;
            originalSocialPost = thatFan.originalSocialPost;
        }
    }

    public VideoPlayablePojo(PlayablePojo playablePojo, int source) {
        this(playablePojo);
        // The parent copy constructor may already have set and normalized a source; this call
        // renormalizes only if source differs.
        setMediaSource(source);
    }

    public VideoPlayablePojo(VideoSocialPostPojo socialPostPojo) {
        // Assigned directly rather than through setMediaSource, so album is not normalized here.
        mediaSource = 2;
        originalSocialPost = socialPostPojo;
        id = socialPostPojo.id;
        title = socialPostPojo.title;
        description = socialPostPojo.description;

        // Always a fresh StreamsPojo, left empty when the post has no video media.
        stream = new StreamsPojo();
        availabilityDetails = new AvailabilityDetailsPojo();
        availabilityDetails.stream = socialPostPojo.availability;

        SocialPostPojo.SocialPostMediasPojo socialMediaPojo = FansSdkHelper.Social.getFirstVideoMedia(socialPostPojo);
        if (socialMediaPojo != null) {

            // An empty post url selects an external video that keeps the media id and provider. A
            // non-empty url selects a VideoStreamPojo, which copies plays, duration and thumbnail
            // only.
            if (TextUtils.isEmpty(socialPostPojo.url)) {
                ExternalVideoStreamPojo externalVideoStreamPojo = new ExternalVideoStreamPojo();
                externalVideoStreamPojo.plays = socialPostPojo.plays;
                externalVideoStreamPojo.id = socialMediaPojo.id;
                externalVideoStreamPojo.provider = socialMediaPojo.provider;
                externalVideoStreamPojo.duration = socialMediaPojo.duration;
                externalVideoStreamPojo.thumbnail = socialMediaPojo.images;
                stream.externalVideo = externalVideoStreamPojo;
            } else {
                VideoStreamPojo videoStreamPojo = new VideoStreamPojo();
                videoStreamPojo.plays = socialPostPojo.plays;
                videoStreamPojo.duration = socialMediaPojo.duration;
                videoStreamPojo.thumbnail = socialMediaPojo.images;
                stream.video = videoStreamPojo;
            }
        } else {
            // The object is still built, but with no video or external video stream.
            Logger.w(TAG, "VideoPlayable generated from a video post without a video media?");
        }

        // Runs last, after id, title and streams are set on this object.
        FansSdkHelper.AlsatiaMedia.hydrateCollectionId(this);
    }

    // ================
    // Parcelable
    // ================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Description follows the parent data, the order the Parcel constructor reads it in.
        super.writeToParcel(dest, flags);
        dest.writeString(description);
    }

    @SuppressWarnings("all")
    public static final Creator<VideoPlayablePojo> CREATOR = new Creator<VideoPlayablePojo>() {
        public VideoPlayablePojo createFromParcel(Parcel source) {
            return new VideoPlayablePojo(source);
        }

        public VideoPlayablePojo[] newArray(int size) {
            return new VideoPlayablePojo[size];
        }
    };
}
