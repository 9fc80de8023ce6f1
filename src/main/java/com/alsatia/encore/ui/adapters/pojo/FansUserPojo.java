/*
 * Extends a user with social info, exposed through the sociable interface and carried through a
 * Parcel after the user's own fields.
 */
package com.alsatia.encore.ui.adapters.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.utils.social.ISociable;

public class FansUserPojo extends UserPojo implements ISociable, Parcelable{

    public SocialInfo social = new SocialInfo();

    public FansUserPojo() {}

    /**
     * Reads superclass fields first and the SocialInfo last, matching writeToParcel.
     */
    protected FansUserPojo(Parcel in) {
        super(in);
        social = in.readParcelable(SocialInfo.class.getClassLoader());
    }

    public FansUserPojo(UserPojo userPojo) {
        super(userPojo);

        // Only another FansUserPojo carries social info, and its SocialInfo object is shared; any
        // other user gets a fresh empty one.
        if (userPojo instanceof FansUserPojo) {
            FansUserPojo fansUserPojo = (FansUserPojo)userPojo;
            social = fansUserPojo.getSocialInfo();
        }
    }

    @Override
    public SocialInfo getSocialInfo() {
        return social;
    }

    @Override
    public void setSocialInfo(SocialInfo socialInfo) {
        social = socialInfo;
    }

    @Override
    public String getSociableId() {
        // The inherited user id serves as the sociable id.
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(social, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor, since Android requires a static CREATOR
     * for each Parcelable.
     */
    public static final Creator<FansUserPojo> CREATOR = new Creator<FansUserPojo>() {
        @Override
        public FansUserPojo createFromParcel(Parcel in) {
            return new FansUserPojo(in);
        }

        @Override
        public FansUserPojo[] newArray(int size) {
            return new FansUserPojo[size];
        }
    };


}
