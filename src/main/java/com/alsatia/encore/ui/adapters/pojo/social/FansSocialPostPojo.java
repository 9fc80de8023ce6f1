/*
 * Extends the base social post with a SocialInfo payload so the post can be passed through a
 * Parcel and handled as an ISociable. The parcel constructor and writeToParcel must keep the same
 * order, base fields first and then the SocialInfo, and CREATOR routes unparcelling through that
 * constructor.
 */
package com.alsatia.encore.ui.adapters.pojo.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.encore.utils.social.ISociable;

public class FansSocialPostPojo extends SocialPostPojo implements Parcelable, ISociable {

    public SocialInfo social = new SocialInfo();

    // -- Parcelable --//
    // --------------------------//
    @Override
    public int describeContents() {
        return 0;
    }

    protected FansSocialPostPojo(Parcel in) {
        super(in);
        social = in.readParcelable(SocialInfo.class.getClassLoader());
    }

    public FansSocialPostPojo() { }

    /**
     * Copies the base post. The SocialInfo reference is shared only when the source is itself this
     * type; otherwise the fresh default instance from the field initializer stays.
     */
    public FansSocialPostPojo(SocialPostPojo fromWhere) {
        super(fromWhere);
        if (fromWhere instanceof FansSocialPostPojo) {
            this.social = ((FansSocialPostPojo) fromWhere).social;
        }
    }

    @Override
    public SocialInfo getSocialInfo() {
        return social;
    }

    @Override
    public void setSocialInfo(SocialInfo social) {
        this.social = social;
    }

    /**
     * The sociable id is the inherited post id.
     */
    @Override
    public String getSociableId() {
        return this.id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(social, flags);
    }

    public static final Creator<FansSocialPostPojo> CREATOR = new Creator<FansSocialPostPojo>() {
        public FansSocialPostPojo createFromParcel(Parcel in) {
            return new FansSocialPostPojo(in);
        }

        public FansSocialPostPojo[] newArray(int size) {
            return new FansSocialPostPojo[size];
        }
    };
}
