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
     * Reads exactly what writeToParcel writes: the social value alone, with no UserPojo fields.
     */
    protected FansUserPojo(Parcel in) {
        social = in.readParcelable(SocialInfo.class.getClassLoader());
    }

    public FansUserPojo(UserPojo userPojo) {
        super(userPojo);

        // Shares the source's SocialInfo instance when it is a FansUserPojo. Otherwise social
        // stays a new empty one.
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
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only social goes into the parcel; the parcel constructor reads it back as the single
        // value.
        dest.writeParcelable(social, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
