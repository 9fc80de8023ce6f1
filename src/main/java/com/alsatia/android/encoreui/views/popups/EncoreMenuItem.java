/*
 * A menu entry with an id, a title, an optional drawable resource, and a group and order used for
 * sorting. It can be written to and rebuilt from a Parcel. Three protected hooks let subclasses
 * tell the popup click handler whether to keep the window open, whether to notify the external
 * listener and whether to refresh the adapter.
 */
package com.alsatia.android.encoreui.views.popups;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class EncoreMenuItem implements Comparable<EncoreMenuItem>, Parcelable {

    private int mId;
    private String mTitle;
    private int mDrawableResId;
    private int mGroup;
    private int mOrder;

    public static final Parcelable.Creator<EncoreMenuItem> CREATOR = new Parcelable.Creator<EncoreMenuItem>() {

        @Override
        public EncoreMenuItem createFromParcel(Parcel in) {
            return new EncoreMenuItem(in);
        }

        @Override
        public EncoreMenuItem[] newArray(int size) {
            return new EncoreMenuItem[size];
        }
    };

    /**
     * Reads fields in the exact order writeToParcel writes them (title, drawable, group, order,
     * id), so the two methods must change together.
     */
    public EncoreMenuItem(Parcel in) {
        mTitle = in.readString();
        mDrawableResId = in.readInt();
        mGroup = in.readInt();
        mOrder = in.readInt();
        mId = in.readInt();
    }

    public EncoreMenuItem(int id, String title) {
        this(id, title, 0, 0, 0);
    }

    public EncoreMenuItem(int id, String title, int group, int order) {
        this(id, title, 0, group, order);
    }

    public EncoreMenuItem(int id, String title, int drawableResId) {
        this(id, title, drawableResId, 0, 0);
    }

    public EncoreMenuItem(int id, String title, int drawableResId, int group, int order) {
        mId = id;
        mTitle = title;
        // Negative resource ids are stored as 0, which the row binder passes on as "no drawable".
        mDrawableResId = drawableResId < 0 ? 0 : drawableResId;
        mGroup = group;
        mOrder = order;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }

    public int getGroup() {
        return mGroup;
    }

    public int getOrder() {
        return mOrder;
    }

    protected void setId(final int id) {
        mId = id;
    }

    protected void setTitle(final String title) {
        mTitle = title;
    }

    protected void setDrawableResId(final int drawableResId) {
        mDrawableResId = drawableResId;
    }

    /**
     * Read by the popup's item click handler: returning true leaves the popup open after a click.
     */
    protected boolean keepPopupWindowOpen() {
        return false;
    }

    /**
     * When false, the click handler skips the external menu-item listener but may still dismiss
     * the popup.
     */
    protected boolean notifyExternalClickListener() {
        return true;
    }

    /**
     * When true, the click handler calls notifyDataSetChanged after handling the click, so
     * subclasses that change their own state on click get redrawn.
     */
    protected boolean datasetChanged() {
        return false;
    }

    /**
     * Ordering is by group, then order, then title, with a null title sorting first. For example,
     * (group 0, order 1, "B") comes after (group 0, order 1, "A"), but both come before (group 1,
     * order 0, "A").
     */
    @Override
    public int compareTo(@NonNull EncoreMenuItem another) {
        if (mGroup < another.getGroup())
            return -1;

        if (mGroup > another.getGroup())
            return 1;

        if (mOrder < another.getOrder()) {
            return -1;
        }

        if (mOrder > another.getOrder()) {
            return 1;
        }

        if (mTitle == null || another.getTitle() == null) {
            // If both titles are null the result is 0. If only this title is null it is -1,
            // otherwise 1.
            return mTitle == null ? (another.getTitle() == null ? 0 : -1) : 1;
        }
        return mTitle.compareTo(another.getTitle());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here defines the Parcel layout read back by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeInt(mDrawableResId);
        dest.writeInt(mGroup);
        dest.writeInt(mOrder);
        dest.writeInt(mId);
    }
}
