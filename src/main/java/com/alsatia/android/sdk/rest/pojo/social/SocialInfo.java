package com.alsatia.android.sdk.rest.pojo.social;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Social info model class to hold social media information related to an entity.
 */
public class SocialInfo implements Parcelable {
    /**
     * Entity ID.
     */
    public String id;

    /**
     * Entity type.
     */
    public String type;

    /**
     * Whether the user is following the entity or not.
     */
    public boolean isFollowing;

    /**
     * Number of followers the entity has.
     */
    public int followersCount;

    /**
     * Number of other entities the user is following.
     */
    public int followingCount;

    /**
     * Whether the user has liked the entity or not.
     */
    public boolean hasLiked;

    /**
     * Total likes for the entity.
     */
    public int likesCount;

    /**
     * Whether the user has commented on the entity or not.
     */
    public boolean hasCommented;

    /**
     * Total comments for the entity.
     */
    public int commentsCount;

    /**
     * Whether the user had shared the entity or not.
     */
    public boolean hasShared;

    /**
     * Total shares the entity has.
     */
    public int sharesCount;

    /**
     * Empty constructor for GSON and Parcelable.
     */
    public SocialInfo() { }

    /**
     * Parcelable constructor.
     */
    protected SocialInfo(Parcel in) {
        // Read order must match writeToParcel exactly: two strings, then alternating flag bytes
        // and int counts. Any mismatch shifts every later field.
        id = in.readString();
        type = in.readString();
        // Booleans travel as one byte; any nonzero byte reads back as true.
        isFollowing = (0 != in.readByte());
        followersCount = in.readInt();
        followingCount = in.readInt();
        hasLiked = (0 != in.readByte());
        likesCount = in.readInt();
        hasCommented = (0 != in.readByte());
        commentsCount = in.readInt();
        hasShared = (0 != in.readByte());
        sharesCount = in.readInt();
    }

    @Override
    public String toString() {
        return "[Social " + type + " " + id + "];\n" + "liked? " + hasLiked + "; " + "commented? " + hasCommented +
                "; " + "shared? " + hasShared + ";\n" + "likes: " + likesCount + "; " + "comments: " + commentsCount +
                "; " + "shares: " + sharesCount + ";\n" + "isFollowing? " + isFollowing + "; " + "followers: " +
                followersCount + "; " + "following: " + followingCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, type, isFollowing, followersCount, followingCount, hasLiked,
        // likesCount, hasCommented, commentsCount, hasShared, sharesCount. The reading constructor
        // mirrors this sequence.
        dest.writeString(id);
        dest.writeString(type);
        // Written as 1 for true and 0 for false.
        dest.writeByte((byte) (isFollowing ? 1 : 0));
        dest.writeInt(followersCount);
        dest.writeInt(followingCount);
        dest.writeByte((byte) (hasLiked ? 1 : 0));
        dest.writeInt(likesCount);
        dest.writeByte((byte) (hasCommented ? 1 : 0));
        dest.writeInt(commentsCount);
        dest.writeByte((byte) (hasShared ? 1 : 0));
        dest.writeInt(sharesCount);
    }

    /**
     * Creator for Parcelable.
     */
    public static final Parcelable.Creator<SocialInfo> CREATOR = new Parcelable.Creator<SocialInfo>() {
        @Override
        public SocialInfo createFromParcel(Parcel in) {
            return new SocialInfo(in);
        }

        @Override
        public SocialInfo[] newArray(int size) {
            return new SocialInfo[size];
        }
    };
}
