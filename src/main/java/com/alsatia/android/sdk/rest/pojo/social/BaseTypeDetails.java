package com.alsatia.android.sdk.rest.pojo.social;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base model class for all objects with an ID, type and "details" POJO. Extendable for Parcelable.
 */
public class BaseTypeDetails<T> implements Parcelable {
    /**
     * Basic entity identifier.
     */
    public String id;

    /**
     * Type of the entity.
     */
    public String type;

    /**
     * Details object. Returned only when explicitly requested.
     */
    public T details;

    /**
     * Default constructor for GSON.
     */
    public BaseTypeDetails() { }

    /**
     * Constructor.
     * @param id      Basic entity identifier.
     * @param type    Type of the entity.
     * @param details Details object. Returned only when explicitly requested. Optional, can be null
     */
    protected BaseTypeDetails(String id, String type, T details) {
        this.id = id;
        this.type = type;
        this.details = details;
    }

    /**
     * Parcelable constructor.
     */
    protected BaseTypeDetails(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: id, type, then details.
        id = in.readString();
        type = in.readString();
        try {
            // The runtime class's loader is used, so a subclass's loader resolves the details
            // class. If BadParcelableException is thrown, details stays null and id and type are
            // kept.
            details = in.readParcelable(getClass().getClassLoader());
        } catch (BadParcelableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parcelable writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        // Details that are not Parcelable are not carried across the parcel; reading them back
        // gives null.
        if (details instanceof Parcelable) {
            dest.writeParcelable((Parcelable) details, flags);
        } else {
            // Keeps the parcel layout aligned with the reading constructor
            dest.writeParcelable(null, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator for Parcelable.
     */
    public static final Parcelable.Creator<BaseTypeDetails> CREATOR = new Parcelable.Creator<BaseTypeDetails>() {
        @Override
        public BaseTypeDetails createFromParcel(Parcel in) {
            // This creator always builds the base class, so subclasses must declare their own
            // CREATOR to come back as their own type.
            return new BaseTypeDetails<>(in);
        }

        @Override
        public BaseTypeDetails[] newArray(int size) {
            return new BaseTypeDetails[size];
        }
    };
}
