/*
 * Extends the base social post with title, description and url strings and an int play count.
 * Parcelling appends these four after the base fields, and the constructor reads them back in that
 * same order, so reordering either side alone would misread the parcel.
 */
package com.alsatia.android.sdk.rest.pojo.social.post;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video social post model class.
 */
public class VideoSocialPostPojo extends SocialPostPojo {
    /**
     * Video's title.
     */
    public String title;

    /**
     * Video's content description.
     */
    public String description;

    /**
     * Video url.
     */
    public String url;

    /**
     * Total plays.
     */
    public int    plays;

    /**
     * Parcelable constructor.
     */
    protected VideoSocialPostPojo(Parcel in) {
        super(in);
        title = in.readString();
        description = in.readString();
        url = in.readString();
        // Read with readInt to match the writeInt below.
        plays = in.readInt();
    }

    /**
     * Parcelable writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first, matching the reading constructor's super call.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeInt(plays);
    }

    /**
     * Creator for Parcelable.
     */
    public static final Parcelable.Creator<VideoSocialPostPojo> CREATOR = new Parcelable.Creator<VideoSocialPostPojo>() {
        // Returns the video subclass, so its extra fields are restored.
        public VideoSocialPostPojo createFromParcel(Parcel in) {
            return new VideoSocialPostPojo(in);
        }

        public VideoSocialPostPojo[] newArray(int size) {
            return new VideoSocialPostPojo[size];
        }
    };
}
