/*
 * Adds fixed spacing around the items of a list-style RecyclerView. Every item gets the same four
 * offsets, with two exceptions. The first item or the last item can be given no spacing at all,
 * and single adapter positions can be given their own offsets through addSpecialPosition.
 * getItemOffsets reads the four offsets through protected getters, so a subclass can change them
 * by overriding the getters.
 */
package com.alsatia.encore.ui.views.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * When false, the first or the last adapter position gets zero offsets on every side.
     */
    boolean mHeaderSpace = false;
    boolean mFooterSpace = false;
    int mLeftSpacePx, mRightSpacePx, mTopSpacePx, mBottomSpacePx;
    /**
     * Offsets keyed by adapter position. When an entry exists, it replaces all four normal offsets
     * for that position.
     */
    SparseArray<Rect> mSpecialPosSpace;

    /**********************************************************************************************/
    /**                               Item    Decoration  Space                                  **/
    /**********************************************************************************************/
    public LinearSpaceItemDecoration(boolean headerSpace, boolean footerSpace,
                                     int leftPx, int topPx, int rightPx, int bottomPx) {
        super();

        mHeaderSpace = headerSpace;
        mFooterSpace = footerSpace;
        mLeftSpacePx = leftPx;
        mRightSpacePx = rightPx;
        mTopSpacePx = topPx;
        mBottomSpacePx = bottomPx;

        mSpecialPosSpace = new SparseArray<>(1 /* initialCapacity */);
    }

    /**
     * Uses horizontalSpacePx for left and right and verticalSpacePx for top and bottom.
     */
    public LinearSpaceItemDecoration(boolean headerSpace, boolean footerSpace,
                                     int horizontalSpacePx, int verticalSpacePx) {
        this(headerSpace, footerSpace,
                horizontalSpacePx, /* top  */ verticalSpacePx, // left  top
                horizontalSpacePx, /* bottom */ verticalSpacePx // right bottom
        );
    }

    /**
     * Spacing only above each item; left, right and bottom are 0.
     */
    public LinearSpaceItemDecoration(boolean headerSpace, boolean footerSpace,
                                     int topPx) {
        this(headerSpace, footerSpace, 0 /* left */, topPx /* top */, 0 /* right */, 0 /* bottom */);
    }

    @Override
    public void getItemOffsets(final Rect outRect,
                               final View view,
                               final RecyclerView parent,
                               final RecyclerView.State state) {
        // skip the edge checks when both the first and the last item get spacing
        if (mHeaderSpace && mFooterSpace && mSpecialPosSpace.size() == 0) {
            // This fast path avoids looking up the adapter position, because no item needs
            // different treatment.
            outRect.set(getLeftSpacePx(), getTopSpacePx(), getRightSpacePx(), getBottomSpacePx());
            return;
        }

        final int adapterPosition = parent.getChildAdapterPosition(view);
        // The check for the first item runs before the check for the last one. With a single item,
        // either flag being false gives it zero offsets.
        if (!mHeaderSpace && adapterPosition == 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // state.getItemCount() - 1 is the last adapter position. With 5 items, only position 4 is
        // cleared.
        if (!mFooterSpace && adapterPosition == (state.getItemCount() - 1)) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // check if there is a margin override defined for this position
        final Rect defaultSpace = mSpecialPosSpace.get(adapterPosition);
        // Positions with no entry get the normal offsets. A position that was given zero spacing
        // above has already returned before this lookup.
        if (defaultSpace == null) {
            outRect.set(getLeftSpacePx(), getTopSpacePx(), getRightSpacePx(), getBottomSpacePx());
        } else {
            // All four sides are copied from the stored Rect; there is no fallback to the normal
            // offsets for single sides.
            outRect.set(defaultSpace);
        }
    }

    /**
     * The four getters are the only way getItemOffsets reads the spacing fields.
     */
    protected int getRightSpacePx() {
        return mRightSpacePx;
    }

    protected int getLeftSpacePx() {
        return mLeftSpacePx;
    }

    protected int getBottomSpacePx() {
        return mBottomSpacePx;
    }

    protected int getTopSpacePx() {
        return mTopSpacePx;
    }

    /**
     * Adding any entry turns off the fast path in getItemOffsets, so each item is then checked by
     * position. Putting the same pos again replaces its earlier Rect.
     */
    public void addSpecialPosition(int pos, Rect offsets) {
        mSpecialPosSpace.put(pos, offsets);
    }
}
