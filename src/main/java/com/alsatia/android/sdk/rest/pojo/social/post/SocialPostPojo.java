package com.alsatia.android.sdk.rest.pojo.social.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.PicturePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;

/**
 * Base social post.
 */
public class SocialPostPojo implements Parcelable {
    /**
     * Post ID.
     */
    public String id;

    /**
     * ID for this post within the social network.
     */
    public String postId;

    /**
     * Type of post.
     */
    public String type;

    /**
     * Source of the post.
     */
    public String provider;

    /**
     * Timestamp of when the post was created.
     */
    public String createdAt;

    /**
     * Carried through a parcel as a single byte, 1 or 0.
     */
    public boolean shared;

    /**
     * May be null; a null array round-trips as null through the string-array parcel calls.
     */
    public String[] availability;

    /**
     * Source's Url.
     */
    public String originalUrl;

    /**
     * Plain text of the message.
     */
    public String message;

    /**
     * Post creator information.
     */
    public SocialPostUserPojo user;

    /**
     * Mentions and hashtags.
     */
    public SocialPostTagsPojo tags;

    /**
     * Medias in the post.
     */
    public SocialPostMediasPojo[] medias;

    /**
     * Encore entity the Post is associated with.
     */
    public SocialEntityPojo entity;

    /**
     * Parcelable constructor.
     */
    protected SocialPostPojo(Parcel in) {
        // Read order must match writeToParcel field for field. Subclasses read their own fields
        // right after these, so reordering, adding or removing a base field breaks every subclass
        // as well.
        id = in.readString();
        postId = in.readString();
        type = in.readString();
        provider = in.readString();
        createdAt = in.readString();
        // A single byte; any nonzero value means shared.
        shared = in.readByte() != 0;
        // createStringArray pairs with writeStringArray and returns null when a null array was
        // written.
        availability = in.createStringArray();
        originalUrl = in.readString();
        message = in.readString();
        // Nested objects are written with their class name, so each read needs a loader that can
        // resolve that class. A null reference reads back as null.
        user = in.readParcelable(SocialPostUserPojo.class.getClassLoader());
        tags = in.readParcelable(SocialPostTagsPojo.class.getClassLoader());
        // Typed arrays store no class names; elements are rebuilt with
        // SocialPostMediasPojo.CREATOR, so every element comes back as that exact type.
        medias = in.createTypedArray(SocialPostMediasPojo.CREATOR);
        entity = in.readParcelable(SocialEntityPojo.class.getClassLoader());
    }

    /**
     * Parcelable writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the parcel constructor and with subclasses that append
        // after super.writeToParcel.
        dest.writeString(id);
        dest.writeString(postId);
        dest.writeString(type);
        dest.writeString(provider);
        dest.writeString(createdAt);
        dest.writeByte((byte) (shared ? 1 : 0));
        dest.writeStringArray(availability);
        dest.writeString(originalUrl);
        dest.writeString(message);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(tags, flags);
        // Pairs with createTypedArray above; a null array is written as a marker and read back as
        // null.
        dest.writeTypedArray(medias, flags);
        dest.writeParcelable(entity, flags);
    }

    /**
     * Copy constructor.
     */
    protected SocialPostPojo(SocialPostPojo src) {
        // This is a shallow copy. The availability and medias arrays, and the user, tags and
        // entity objects, are shared with src, so changing them through one post changes the
        // other.
        this.id = src.id;
        this.postId = src.postId;
        this.type = src.type;
        this.provider = src.provider;
        this.createdAt = src.createdAt;
        this.shared = src.shared;
        this.availability = src.availability;
        this.originalUrl = src.originalUrl;
        this.message = src.message;
        this.user = src.user;
        this.tags = src.tags;
        this.medias = src.medias;
        this.entity = src.entity;
    }

    /**
     * Default constructor for GSON.
     */
    public SocialPostPojo() {
    }

    /**
     * Parcelable attributes.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator for Parcelable.
     */
    public static final Parcelable.Creator<SocialPostPojo> CREATOR = new Parcelable.Creator<SocialPostPojo>() {
        @Override
        public SocialPostPojo createFromParcel(Parcel in) {
            // Always builds the base class. Subclasses declare their own CREATOR to be restored as
            // their own type.
            return new SocialPostPojo(in);
        }

        @Override
        public SocialPostPojo[] newArray(int size) {
            return new SocialPostPojo[size];
        }
    };

    /**
     * Inner POJO class to hold the social post creator information.
     */
    public static class SocialPostUserPojo implements Parcelable {
        /**
         * Creator's ID within the source.
         */
        public String id;

        /**
         * Creator's name.
         */
        public String name;

        /**
         * Creator avatar's url.
         */
        public String avatar;

        /**
         * Parcelable constructor.
         */
        protected SocialPostUserPojo(Parcel in) {
            // Strings are read in write order: id, name, avatar.
            id = in.readString();
            name = in.readString();
            avatar = in.readString();
        }

        /**
         * Parcelable writing.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(avatar);
        }

        /**
         * Default constructor for GSON.
         */
        public SocialPostUserPojo() {
        }

        /**
         * Creator for Parcelable.
         */
        public static final Parcelable.Creator<SocialPostUserPojo> CREATOR = new Parcelable.Creator<SocialPostUserPojo>() {
            public SocialPostUserPojo createFromParcel(Parcel in) {
                return new SocialPostUserPojo(in);
            }

            public SocialPostUserPojo[] newArray(int size) {
                return new SocialPostUserPojo[size];
            }
        };

        /**
         * Parcelable attributes.
         */
        @Override
        public int describeContents() {
            return 0;
        }

    }

    /**
     * Inner POJO class to hold the social post mentions and hashtags.
     */
    public static class SocialPostTagsPojo implements Parcelable {
        /**
         * List of user names mentioned on the post.
         */
        public String[] mentions;

        /**
         * List of hashtags on the post.
         */
        public String[] hashtags;

        /**
         * Parcelable constructor.
         */
        protected SocialPostTagsPojo(Parcel in) {
            // Mentions are read before hashtags, as written. Either array may be null and
            // round-trips as null.
            mentions = in.createStringArray();
            hashtags = in.createStringArray();
        }

        /**
         * Parcelable writing.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(mentions);
            dest.writeStringArray(hashtags);
        }

        /**
         * Default constructor for GSON.
         */
        public SocialPostTagsPojo() {
        }

        /**
         * Creator for Parcelable.
         */
        public static final Parcelable.Creator<SocialPostTagsPojo> CREATOR = new Parcelable.Creator<SocialPostTagsPojo>() {
            public SocialPostTagsPojo createFromParcel(Parcel in) {
                return new SocialPostTagsPojo(in);
            }

            public SocialPostTagsPojo[] newArray(int size) {
                return new SocialPostTagsPojo[size];
            }
        };

        /**
         * Parcelable attributes.
         */
        @Override
        public int describeContents() {
            return 0;
        }

    }

    /**
     * Inner POJO class to hold a social post medias.
     */
    public static class SocialPostMediasPojo implements Parcelable {
        /**
         * Media's type.
         */
        public String type;

        /**
         * Source provider of the media.
         */
        public String provider;

        /**
         * Media ID.
         */
        public String id;

        /**
         * Video duration.
         */
        public long duration;

        /**
         * Video source qualities.
         */
        public SocialPostMediasSourcePojo source;

        /**
         * Photos devices urls.
         */
        public PicturePojo[] images;

        /**
         * Parcelable constructor.
         */
        protected SocialPostMediasPojo(Parcel in) {
            // Read order matches writeToParcel: type, provider, id, duration, source, images.
            type = in.readString();
            provider = in.readString();
            id = in.readString();
            // Duration is a long, so it is written with writeLong. Using an int read or write here
            // would shift every later field.
            duration = in.readLong();
            // Source is a nested parcelable, so a null source reads back as null.
            source = in.readParcelable(SocialPostMediasSourcePojo.class.getClassLoader());
            // Images are rebuilt with PicturePojo.CREATOR, which must match the type used by
            // writeTypedArray.
            images = in.createTypedArray(PicturePojo.CREATOR);
        }

        /**
         * Parcelable writing.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(provider);
            dest.writeString(id);
            dest.writeLong(duration);
            dest.writeParcelable(source, flags);
            dest.writeTypedArray(images, flags);
        }

        /**
         * Default constructor for GSON.
         */
        public SocialPostMediasPojo() {
        }

        /**
         * Creator for Parcelable.
         */
        public static final Parcelable.Creator<SocialPostMediasPojo> CREATOR = new Parcelable.Creator<SocialPostMediasPojo>() {
            public SocialPostMediasPojo createFromParcel(Parcel in) {
                return new SocialPostMediasPojo(in);
            }

            public SocialPostMediasPojo[] newArray(int size) {
                return new SocialPostMediasPojo[size];
            }
        };

        /**
         * Parcelable attributes.
         */
        @Override
        public int describeContents() {
            return 0;
        }

    }

    /**
     * Inner POJO class to hold a social post source quality video url.
     */
    public static class SocialPostMediasSourcePojo implements Parcelable {
        /**
         * Source quality.
         */
        public String quality;

        /**
         * Parcelable constructor.
         */
        protected SocialPostMediasSourcePojo(Parcel in) {
            // Quality is the only field, so the parcel holds just one string.
            quality = in.readString();
        }

        /**
         * Parcelable writing.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(quality);
        }

        /**
         * Default constructor for GSON.
         */
        public SocialPostMediasSourcePojo() {
        }

        /**
         * Creator for Parcelable.
         */
        public static final Parcelable.Creator<SocialPostMediasSourcePojo> CREATOR = new Parcelable.Creator<SocialPostMediasSourcePojo>() {
            public SocialPostMediasSourcePojo createFromParcel(Parcel in) {
                return new SocialPostMediasSourcePojo(in);
            }

            public SocialPostMediasSourcePojo[] newArray(int size) {
                return new SocialPostMediasSourcePojo[size];
            }
        };

        /**
         * Parcelable attributes.
         */
        @Override
        public int describeContents() {
            return 0;
        }

    }
}
