/*
 * Adds a displayName string to an SDK id/type pair and makes the pair Parcelable, appending the
 * name after whatever the superclass writes.
 */
package com.alsatia.encore.utils.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.IdTypePojo;

public class IdTypeName extends IdTypePojo implements Parcelable {

    public String displayName;

    public IdTypeName () {
        super();
    }

    public IdTypeName (String id, String type, String displayName) {
        super(id, type);
        this.displayName = displayName;
    }

    /**
     * The superclass consumes its own fields first, so displayName must be read after super(in),
     * matching the write order.
     */
    protected IdTypeName(Parcel in) {
        super(in);
        this.displayName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written before displayName; the Parcel constructor depends on
        // this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.displayName);
    }

    @Override
    public String toString() {
        return "id: " + id + "; type: " + type + "; display: " + displayName;
    }

    public static final Creator<IdTypeName> CREATOR = new Creator<IdTypeName>() {
        public IdTypeName createFromParcel(Parcel source) {
            return new IdTypeName(source);
        }

        public IdTypeName[] newArray(int size) {
            return new IdTypeName[size];
        }
    };
}
