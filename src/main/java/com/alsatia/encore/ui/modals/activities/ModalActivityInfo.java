/*
 * Adds one flag, scrollToCommentSection, to the base inter-activity info; DetailModalActivity
 * reads it to open its detail fragment at the comments. The flag is written to a Parcel as a
 * single byte after the base fields, so writeToParcel and the Parcel constructor must keep that
 * order.
 */
package com.alsatia.encore.ui.modals.activities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;

public class ModalActivityInfo extends InterActivityInfo {

    public boolean scrollToCommentSection;

    public ModalActivityInfo(boolean playerWasHiddenWhenNavigating, boolean scrollToCommentSection) {
        super(playerWasHiddenWhenNavigating);
        this.scrollToCommentSection = scrollToCommentSection;
    }

    public ModalActivityInfo(boolean playerWasHiddenWhenNavigating, boolean animateToolbarEnter,
                             boolean animateToolbarExit, @Nullable MaterialMenuDrawable.IconState targetToolbarIcon,
                             boolean scrollToCommentSection) {
        super(playerWasHiddenWhenNavigating, animateToolbarEnter, animateToolbarExit,
                targetToolbarIcon);
        this.scrollToCommentSection = scrollToCommentSection;
    }

    /**
     * When the source is a plain InterActivityInfo rather than this subclass, the flag stays at
     * its default of false.
     */
    public ModalActivityInfo(InterActivityInfo baseInfo) {
        super(baseInfo);
        if (baseInfo instanceof ModalActivityInfo) {
            this.scrollToCommentSection = ((ModalActivityInfo) baseInfo).scrollToCommentSection;
        }
    }

    protected ModalActivityInfo(Parcel in) {
        super(in);
        // Read after super(in) so the position matches writeToParcel, which appends the byte after
        // the base fields; 1 means true and any other value false.
        scrollToCommentSection = in.readByte() == 1;
    }

    /**
     * Android uses this static creator to rebuild instances from a Parcel; getParcelableExtra
     * could not restore this subclass without it.
     */
    public static final Parcelable.Creator<ModalActivityInfo> CREATOR = new Parcelable.Creator<ModalActivityInfo>() {
        @Override
        public ModalActivityInfo createFromParcel(Parcel in) {
            return new ModalActivityInfo(in);
        }

        @Override
        public ModalActivityInfo[] newArray(int size) {
            return new ModalActivityInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte((byte) (scrollToCommentSection ? 1 : 0));
    }
}
