/*
 * Extends AccountInfoPojo with a user id, an access token and the user's contexts. Equality and
 * hashing depend on id alone, and only the access token can be replaced after construction. The
 * Parcel form is the parent's fields followed by id and accessToken. contexts is never written or
 * read, so a copy rebuilt from a parcel loses it.
 */
package com.alsatia.android.sdk.rest.pojo.account;

import android.os.Parcel;
import android.os.Parcelable;

public class UserPojo extends AccountInfoPojo {

    public String id;
    public String accessToken;
    public ContextsPojo contexts;

    public UserPojo() {}

    /**
     * Shallow copy: contexts is the same ContextsPojo object as in item.
     */
    protected UserPojo(UserPojo item) {
        super(item);
        this.id = item.id;
        this.accessToken = item.accessToken;
        this.contexts = item.contexts;
    }

    public String getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public ContextsPojo getContexts() {
        return contexts;
    }

    public void setAccessToken(String newToken) {
        accessToken = newToken;
    }

    @Override
    public String toString() {
        // Prints id and the inherited email but never accessToken.
        return "[User] id: " + id +
                ", email: " + email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserPojo userPojo = (UserPojo) o;

        // Users with the same id are equal whatever their token or email, and two null ids count
        // as equal.
        return !(id != null ? !id.equals(userPojo.id) : userPojo.id != null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Reads the parent's fields, then id and accessToken. contexts is not Parcelable and keeps its
     * default.
     */
    public UserPojo(Parcel in) {
        super(in);
        id = in.readString();
        accessToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(accessToken);
    }

    public static final Parcelable.Creator<UserPojo> CREATOR = new Parcelable.Creator<UserPojo>() {

        @Override
        public UserPojo createFromParcel(Parcel source) {
            return new UserPojo(source);
        }

        @Override
        public UserPojo[] newArray(int size) {
            return new UserPojo[size];
        }
    };
}
