package com.alsatia.encore.ui.views.sort;

import android.text.TextUtils;

public class SortInfoPojo {

    int ascType = -1;                   //sort type used when sorting ascending
    int descType = -1;                   //sort type used when sorting descending
    boolean ascending = true;    //whether the current sort order is ascending or descending
    String label;                        //the label that will be shown

    public SortInfoPojo(int ascType, int descType, String label, boolean ascending) {
        this.ascType = ascType;
        this.descType = descType;
        this.label = label;
        this.ascending = ascending;
    }

    /**
     * For example, with ascType 3, descType 4 and ascending false, this returns 4.
     */
    public int getCurrentType() {
        return ascending ? ascType : descType;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setOrder(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Matches either direction, so an option can be found from a stored sort type.
     */
    public boolean includesType(int type) {
        return type == ascType || type == descType;
    }

    /**
     * Direction is ignored, so two options that differ only in order still match; labels are
     * compared null-safely.
     */
    public boolean isSameSortField(SortInfoPojo option) {
        return option != null &&
                this.ascType == option.ascType &&
                this.descType == option.descType &&
                TextUtils.equals(this.label, option.label);
    }
}
