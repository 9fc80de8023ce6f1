/*
 * Describes an artist (name, username, role, type, tags, pictures and appearance) on top of the
 * media fields inherited from AlsatiaMedia, and makes it Parcelable. Fields are written in the
 * order parent, name, role, type, username, tags, picture, appearance, which is not the
 * declaration order. The Parcel constructor reads the same sequence, so a new field must go into
 * both methods at the same position. Filtering uses only the name, and the protected copy
 * constructor shares the source's arrays and appearance object.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.android.sdk.utils.Filterable;

import java.util.Arrays;

public class ArtistPojo extends AlsatiaMedia implements Filterable, Parcelable
{
    public static final Creator<ArtistPojo> CREATOR = new Creator<ArtistPojo>() {
        @Override
        public ArtistPojo createFromParcel(Parcel source)
        {
            return new ArtistPojo(source);
        }

        @Override
        public ArtistPojo[] newArray(int size)
        {
            return new ArtistPojo[size];
        }
    };
    public String name;
    public String username;
    public String[] tags;
    public String role;
    public String type;
    public PicturePojo[] picture;
    public AppearancePojo appearance;

    public ArtistPojo()
    {
    }

    public ArtistPojo(final Parcel in)
    {
        super(in);
        name = in.readString();
        role = in.readString();
        type = in.readString();
        username = in.readString();
        tags = in.createStringArray();

        // Parcelable[] cannot be cast to PicturePojo[], hence the typed copy; a null array stays
        // null.
        final Parcelable[] picturePojoArray = in.readParcelableArray(PicturePojo.class.getClassLoader());
        if (picturePojoArray != null)
        {
            picture = Arrays.copyOf(picturePojoArray, picturePojoArray.length, PicturePojo[].class);
        }
        appearance = in.readParcelable(AppearancePojo.class.getClassLoader());
    }

    /**
     * Copies references only: the tags and picture arrays and the appearance object are shared,
     * not duplicated.
     */
    protected ArtistPojo(final ArtistPojo artistPojo)
    {
        super(artistPojo);
        name = artistPojo.name;
        role = artistPojo.role;
        type = artistPojo.type;
        username = artistPojo.username;
        tags = artistPojo.tags;
        picture = artistPojo.picture;
        appearance = artistPojo.appearance;
    }

    /**
     * Returns the id field inherited from the parent type.
     */
    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getUsername()
    {
        return username;
    }

    public String[] getTags()
    {
        return tags;
    }

    public String getRole()
    {
        return role;
    }

    public String getType()
    {
        return type;
    }

    public PicturePojo[] getPicture()
    {
        return picture;
    }

    public AppearancePojo getAppearance()
    {
        return appearance;
    }

    @Override
    public String[] getFilterableTexts()
    {
        // Only the name is offered for filtering, so username, role and tags never match.
        return new String[] { getName() };
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(role);
        dest.writeString(type);
        dest.writeString(username);
        dest.writeStringArray(tags);
        dest.writeParcelableArray(picture, flags);
        dest.writeParcelable(appearance, flags);
    }

    @Override
    public String toString()
    {
        return "[" + getClass().getSimpleName() + "] id: " + id + "; name: " + name;
    }
}
