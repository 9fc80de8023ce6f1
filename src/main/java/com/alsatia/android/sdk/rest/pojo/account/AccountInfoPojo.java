/*
 * Holds a user's profile fields and an array of picture sizes. A profile can be copied field by
 * field or passed between components as a Parcelable. The copy constructor is protected, so only
 * subclasses and this package can copy an existing profile. Parceling places the picture array
 * between subscription and country, so any new field must be added at the matching spot in both
 * writeToParcel and the Parcel constructor.
 */
package com.alsatia.android.sdk.rest.pojo.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.PicturePojo;

import java.util.Arrays;

/**
 * The profile of an account, as the profile endpoints send and take it. The Parcel constructor
 * and writeToParcel handle the same fields in the same order.
 */
public class AccountInfoPojo implements Parcelable {

    public String name;
    public String username;
    public String email;
    public String subscription;
    public PicturePojo[] picture;
    public String country;
    public String location;
    public String language;
    public String birthdate;

    public AccountInfoPojo() {}

    /**
     * Shallow copy: the picture array is shared with the source object.
     */
    protected AccountInfoPojo(AccountInfoPojo item) {
        // A null item throws NullPointerException on this first read.
        this.name = item.name;
        this.username = item.username;
        this.email = item.email;
        this.subscription = item.subscription;
        this.picture = item.picture;
        this.country = item.country;
        this.location = item.location;
        this.language = item.language;
        this.birthdate = item.birthdate;
    }

    public AccountInfoPojo(Parcel in) {
        name = in.readString();
        username = in.readString();
        email = in.readString();
        subscription = in.readString();
        // readParcelableArray yields a Parcelable[], copied into a PicturePojo[].
        Parcelable[] pics = in.readParcelableArray(PicturePojo.class.getClassLoader());
        // Arrays.copyOf with PicturePojo[].class produces a correctly typed array, whereas a plain
        // cast of the Parcelable[] would throw ClassCastException. A null array written by
        // writeParcelableArray reads back as null and stays null here.
        picture = pics != null ? Arrays.copyOf(pics, pics.length, PicturePojo[].class) : null;
        country = in.readString();
        location = in.readString();
        language = in.readString();
        birthdate = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored array itself, so element changes made by the caller show up in this
     * object.
     */
    public PicturePojo[] getPicture() {
        return picture;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The city, as a plain string.
     */
    public String getLocation() {
        return location;
    }

    public String getLanguage() {
        return language;
    }

    public String getBirthdate() {
        return birthdate;
    }

    @Override
    public String toString() {
        // Only name and email are printed; the other fields do not appear in log output.
        return "[AccountInfo] name: " + name + ", email: " + email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(subscription);
        // Each element is written with its class name, so readParcelableArray can rebuild
        // PicturePojo entries with the given class loader.
        dest.writeParcelableArray(picture, flags);
        dest.writeString(country);
        dest.writeString(location);
        dest.writeString(language);
        dest.writeString(birthdate);
    }

    public static final Parcelable.Creator<AccountInfoPojo> CREATOR = new Parcelable.Creator<AccountInfoPojo>() {

        @Override
        public AccountInfoPojo createFromParcel(Parcel source) {
            return new AccountInfoPojo(source);
        }

        @Override
        public AccountInfoPojo[] newArray(int size) {
            return new AccountInfoPojo[size];
        }
    };
}
