/*
 * Extends an event with social info and carries it through a Parcel, with the superclass writing
 * the event's own fields first and the SocialInfo following.
 */
package com.alsatia.encore.ui.adapters.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.utils.social.ISociable;

public class FansEventPojo extends EventPojo implements Parcelable, ISociable {

    public SocialInfo social = new SocialInfo();

    public FansEventPojo() {}

    /**
     * Reads in the same order that writeToParcel writes: superclass fields, then the SocialInfo.
     */
    protected FansEventPojo(Parcel in) {
        super(in);
        social = in.readParcelable(SocialInfo.class.getClassLoader());
    }

    public FansEventPojo(EventPojo eventPojo) {
        super(eventPojo);
        // Only a FansEventPojo source has social info to carry over, and the reference is shared
        // with the source, not copied; any other event keeps a fresh empty SocialInfo.
        if (eventPojo instanceof FansEventPojo) {
            social = ((FansEventPojo)eventPojo).social;
        }
    }

    @Override
    public SocialInfo getSocialInfo() {
        return social;
    }

    @Override
    public String getSociableId() {
        // The social identity is the inherited event id.
        return id;
    }

    @Override
    public void setSocialInfo(SocialInfo socialInfo) {
        social = socialInfo;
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

    public static final Creator<FansEventPojo> CREATOR = new Creator<FansEventPojo>() {
        @Override
        public FansEventPojo createFromParcel(Parcel in) {
            return new FansEventPojo(in);
        }

        @Override
        public FansEventPojo[] newArray(int size) {
            return new FansEventPojo[size];
        }
    };
}
