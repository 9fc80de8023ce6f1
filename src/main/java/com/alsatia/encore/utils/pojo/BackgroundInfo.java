/*
 * Holds a low- and high-quality background image Uri, two drawable resource ids (phResId and
 * errorResId) and two int sizes, and lets them travel between components as a Parcelable. All
 * fields are set once in the public constructor and are then only read through getters.
 * writeToParcel and the Parcel constructor must handle the six fields in the same order, and
 * CREATOR links the two.
 */
package com.alsatia.encore.utils.pojo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

public class BackgroundInfo implements Parcelable {
    private Uri lowQualBg;
    private Uri highQualBg;
    
    @DrawableRes private int phResId;
    @DrawableRes private int errorResId;
    
    private int lowQualSize;
    private int highQualSize;
    
    public BackgroundInfo(Uri lowQualBg, Uri highQualBg, int phResId, int errorResId, int lowQualSize, int highQualSize) {
        this.lowQualBg = lowQualBg;
        this.highQualBg = highQualBg;
        this.phResId = phResId;
        this.errorResId = errorResId;
        this.lowQualSize = lowQualSize;
        this.highQualSize = highQualSize;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so swapping any two lines
     * on either side would shift every later value. The Uri class loader lets readParcelable
     * rebuild the stored Uri.
     */
    protected BackgroundInfo(Parcel in) {
        lowQualBg = in.readParcelable(Uri.class.getClassLoader());
        highQualBg = in.readParcelable(Uri.class.getClassLoader());
        phResId = in.readInt();
        errorResId = in.readInt();
        lowQualSize = in.readInt();
        highQualSize = in.readInt();
    }

    public Uri getLowQualBg() {
        return lowQualBg;
    }

    public Uri getHighQualBg() {
        return highQualBg;
    }

    public int getPhResId() {
        return phResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public int getLowQualSize() {
        return lowQualSize;
    }

    public int getHighQualSize() {
        return highQualSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two Uris go first, then the four ints; the Parcel constructor reads them back in
        // this sequence.
        dest.writeParcelable(lowQualBg, flags);
        dest.writeParcelable(highQualBg, flags);
        dest.writeInt(phResId);
        dest.writeInt(errorResId);
        dest.writeInt(lowQualSize);
        dest.writeInt(highQualSize);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; it delegates
     * to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<BackgroundInfo> CREATOR = new Parcelable.Creator<BackgroundInfo>() {
        public BackgroundInfo createFromParcel(Parcel in) {
            return new BackgroundInfo(in);
        }

        public BackgroundInfo[] newArray(int size) {
            return new BackgroundInfo[size];
        }
    };
}
