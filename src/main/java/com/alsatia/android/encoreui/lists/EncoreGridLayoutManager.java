package com.alsatia.android.encoreui.lists;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * GridLayoutManager that can lay out rows beyond the visible area, so they are ready before they
 * scroll in.
 */
public class EncoreGridLayoutManager extends GridLayoutManager {

    private int mMinExtraLayoutSpace = 0;

    public EncoreGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * @param extraSpacePx pixels laid out beyond the visible area, at least
     */
    public void setMinExtraLayoutSpace(int extraSpacePx) {
        mMinExtraLayoutSpace = extraSpacePx;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return Math.max(mMinExtraLayoutSpace, super.getExtraLayoutSpace(state));
    }
}
