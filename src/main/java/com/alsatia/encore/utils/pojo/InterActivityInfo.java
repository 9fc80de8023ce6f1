/*
 * Carries toolbar and player state between activities: whether the player was hidden, whether the
 * toolbar animates on enter and on exit, and an optional target toolbar icon state. The
 * one-argument constructor turns both animations off and leaves the icon null. The copy
 * constructor copies the four public fields one by one. The Parcel constructor reads the values
 * back in the order writeToParcel writes them.
 */
package com.alsatia.encore.utils.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.balysv.materialmenu.MaterialMenuDrawable;

public class InterActivityInfo implements Parcelable {
    public boolean wasPlayerHidden;
    public boolean animateToolbarEnter;
    public boolean animateToolbarExit;
    public MaterialMenuDrawable.IconState targetToolbarIcon;

    public InterActivityInfo(boolean wasPlayerHidden) {
        // Defaults for callers that only track the player: no enter or exit animation and no
        // target icon.
        this(wasPlayerHidden, false, false, null);
    }

    public InterActivityInfo(boolean wasPlayerHidden, boolean animateToolbarEnter, boolean animateToolbarExit, @Nullable MaterialMenuDrawable.IconState targetToolbarIcon) {
        this.wasPlayerHidden = wasPlayerHidden;
        this.animateToolbarEnter = animateToolbarEnter;
        this.animateToolbarExit = animateToolbarExit;
        this.targetToolbarIcon = targetToolbarIcon;
    }

    public InterActivityInfo(InterActivityInfo info) {
        this.wasPlayerHidden = info.wasPlayerHidden;
        this.animateToolbarEnter = info.animateToolbarEnter;
        this.animateToolbarExit = info.animateToolbarExit;
        this.targetToolbarIcon = info.targetToolbarIcon;
    }

    protected InterActivityInfo(Parcel in) {
    	// Each boolean travels as one byte, and any nonzero byte reads as true. The three bytes
    	// must be read in the order they were written.
    	this.wasPlayerHidden = in.readByte() != 0;
        this.animateToolbarEnter = in.readByte() != 0;
        this.animateToolbarExit = in.readByte() != 0;
        // The icon state goes through Java serialization, so a null icon written by
        // writeSerializable comes back as null.
        this.targetToolbarIcon = (MaterialMenuDrawable.IconState) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans become 1 or 0 because the Parcel stores them as bytes here.
        dest.writeByte((byte) (wasPlayerHidden ? 1 : 0));
        dest.writeByte((byte) (animateToolbarEnter ? 1 : 0));
        dest.writeByte((byte) (animateToolbarExit ? 1 : 0));
        // The icon state is written last, after the three flag bytes, matching the read order.
        dest.writeSerializable(targetToolbarIcon);
    }

    public static final Parcelable.Creator<InterActivityInfo> CREATOR = new Parcelable.Creator<InterActivityInfo>() {
        public InterActivityInfo createFromParcel(Parcel in) {
            return new InterActivityInfo(in);
        }

        public InterActivityInfo[] newArray(int size) {
            return new InterActivityInfo[size];
        }
    };
}
