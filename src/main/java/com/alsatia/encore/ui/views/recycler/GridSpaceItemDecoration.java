package com.alsatia.encore.ui.views.recycler;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;

/**
 * Spaces grid cells, with separate offsets for cells on the outer edges. Single rows can be
 * overridden through setRowSpecialOffsets.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final boolean DECORATION_DEBUG = false;
    private static final String TAG = GridSpaceItemDecoration.class.getSimpleName();

    /**********************************************************************************************/
    /**                               Item    Decoration  Space                                  **/
    /**********************************************************************************************/
    boolean mHeaderSpace = false;
    boolean mFooterSpace = false;
    int mSpanCount = 1;
    int mLeftSpacePx, mTopSpacePx, mRightSpacePx, mBottomSpacePx;
    int mLeftEdgeSpacePx, mTopEdgeSpacePx, mRightEdgeSpacePx, mBottomEdgeSpacePx;
    int mHeaderSpanOffset;
    SparseArray<Rect> mSpecialRowSpace;

    /**
     * @param lm          The grid layout manager, used to know the span count.
     * @param headerSpace Whether items in the first row get spacing.
     * @param footerSpace Whether items in the last row get spacing.
     */
    public GridSpaceItemDecoration(final RecyclerView.LayoutManager lm, boolean headerSpace,
                                   boolean footerSpace, int leftSpacePx, int topSpacePx,
                                   int rightSpacePx, int bottomSpacePx, int leftEdgeSpacePx, int topEdgeSpacePx,
                                   int rightEdgeSpacePx, int bottomEdgeSpacePx) {
        super();

        mHeaderSpace = headerSpace;
        mFooterSpace = footerSpace;
        mLeftSpacePx = leftSpacePx;
        mTopSpacePx = topSpacePx;
        mRightSpacePx = rightSpacePx;
        mBottomSpacePx = bottomSpacePx;
        mLeftEdgeSpacePx = leftEdgeSpacePx;
        mTopEdgeSpacePx = topEdgeSpacePx;
        mRightEdgeSpacePx = rightEdgeSpacePx;
        mBottomEdgeSpacePx = bottomEdgeSpacePx;
        // The span count is read only once, here. A later change to the layout manager's span
        // count is not picked up by this decoration.
        mSpanCount = getSpanCount(lm);
        // This runs inside the constructor. An override of initHeaderSpanOffset in a subclass
        // executes before that subclass's own fields are initialized.
        mHeaderSpanOffset = initHeaderSpanOffset();

        // Row overrides start out empty. They are added later through setRowSpecialOffsets.
        mSpecialRowSpace = new SparseArray<Rect>(1 /* initialCapacity */);
    }

    /**
     * @param lm The grid layout manager, used to know the span count.
     */
    public GridSpaceItemDecoration(final RecyclerView.LayoutManager lm,
                                   int horizontalSpacePx, int verticalSpacePx) {
        // The arguments arrive in the order left, top, right, bottom, then the same four for the
        // edges. So the inner and edge offsets come out equal here.
        this(lm,
                true /* headerSpace */, true /* footerSpace */,
                horizontalSpacePx, /* top  */ verticalSpacePx, // left  top
                horizontalSpacePx, /* bottom */ verticalSpacePx, // right bottom
                horizontalSpacePx, /* top  */ verticalSpacePx, // left  top
                horizontalSpacePx, /* bottom */ verticalSpacePx // right bottom
        );
    }

    /**
     * @param lm                The grid layout manager, used to know the span count.
     * @param horizontalSpacePx The left and right item offset, also used at the edges.
     * @param verticalSpacePx   The top and bottom item offset, also used at the edges.
     */
    public GridSpaceItemDecoration(final RecyclerView.LayoutManager lm,
                                   boolean headerSpace, boolean footerSpace, int horizontalSpacePx,
                                   int verticalSpacePx) {
        this(lm,
                headerSpace, footerSpace,
                horizontalSpacePx, /* top  */ verticalSpacePx, // left  top
                horizontalSpacePx, /* bottom */ verticalSpacePx, // right bottom
                horizontalSpacePx, /* top  */ verticalSpacePx, // left  top
                horizontalSpacePx, /* bottom */ verticalSpacePx // right bottom
        );
    }

    /**
     * @param lm                    The grid layout manager, used to know the span count.
     * @param horizontalSpacePx     The left and right item offset for non edge cells.
     * @param verticalSpacePx       The top and bottom item offset for non edge cells.
     * @param horizontalEdgeSpacePx The left and right item offset at the edges.
     * @param verticalEdgeSpacePx   The top and bottom item offset at the edges.
     */
    public GridSpaceItemDecoration(final RecyclerView.LayoutManager lm,
                                   boolean headerSpace, boolean footerSpace,
                                   int horizontalSpacePx, int verticalSpacePx, int horizontalEdgeSpacePx, int verticalEdgeSpacePx) {
        // The edge values apply to all four outer sides. The inner values apply between cells.
        this(lm, headerSpace, footerSpace,
                horizontalSpacePx,                         // left  top
                verticalSpacePx,                           // left  top
                horizontalSpacePx,                         // right bottom
                verticalSpacePx,                           // right bottom
                horizontalEdgeSpacePx, /* top */ verticalEdgeSpacePx, // left  top
                horizontalEdgeSpacePx, /* bottom */ verticalEdgeSpacePx // right bottom
        );
    }

    /**********************************************************************************************/
    /**                                         Helpers                                          **/
    /**********************************************************************************************/
    protected int getSpanCount(final RecyclerView.LayoutManager gridLayoutMgr) {
        int spanCount;

        if (gridLayoutMgr instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) gridLayoutMgr).getSpanCount();
        } else if (gridLayoutMgr instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) gridLayoutMgr).getSpanCount();
        } else {
            // Any other layout manager is rejected, including a LinearLayoutManager or null,
            // because instanceof is false for null.
            throw new IllegalArgumentException(
                    "GridSpaceItemDecoration supports GridLayoutManager and " +
                            "StaggeredGridLayoutManager only");
        }

        return spanCount;
    }

    protected boolean isLeftEdge(final int spanIndex) {
        return spanIndex == 0;
    }

    protected boolean isRightEdge(final int spanIndex,
                                  final int spanCount) {
        return spanIndex == (spanCount - 1);
    }

    protected boolean isTopEdge(final int position,
                                final int spanCount) {
        // The header offset shifts every position along the row. With span 3 and offset 1,
        // positions 0 and 1 are on the top edge, and position 2 already starts the second row.
        return (mHeaderSpanOffset + position) < spanCount;
    }

    protected boolean isBottomEdge(final int position,
                                   final int itemCount,
                                   final int spanCount) {
        // Only positions in the same row as the last item count as the bottom edge, with the
        // header offset applied. With 7 items and span 3, only position 6
        // matches.
        return (mHeaderSpanOffset + position) / spanCount
                == (mHeaderSpanOffset + itemCount - 1) / spanCount;
    }

    /**********************************************************************************************/
    /**                                         Overrides                                        **/
    /**********************************************************************************************/
    @Override
    public void getItemOffsets(final Rect outRect,
                               final View view,
                               final RecyclerView parent,
                               final RecyclerView.State state) {
        final int itemPosition = parent.getChildAdapterPosition(view);
        // state.getItemCount() reflects the adapter's current item count. The bottom edge
        // therefore moves as items are added or removed.
        final int itemCount = state.getItemCount();

        // span index: index of the item within its row; the header position ignores the header span offset
        final int leftSpanIndex;
        // The header uses its raw position, so position 0 always has left index 0. Its right index
        // still includes the offset. With span 3 and offset 2, position 0 gets both the left and
        // right edge offsets.
        if (isHeaderPosition(itemPosition)) {
            leftSpanIndex = itemPosition % mSpanCount;
        } else {
            leftSpanIndex = (mHeaderSpanOffset + itemPosition) % mSpanCount;
        }

        // the right span index always accounts for the header span offset
        final int rightSpanIndex = (mHeaderSpanOffset + itemPosition) % mSpanCount;

        // row of the item, used to look up special row offsets
        final int itemRow = (mHeaderSpanOffset + itemPosition) / mSpanCount;

        final boolean isLeftEdge = isLeftEdge(leftSpanIndex);
        final boolean isTopEdge = isTopEdge(itemPosition, mSpanCount);
        final boolean isRightEdge = isRightEdge(rightSpanIndex, mSpanCount);
        final boolean isBottomEdge = isBottomEdge(itemPosition, itemCount, mSpanCount);

        // When header or footer space is off, the whole cell gets zero offsets on all four sides,
        // not just the outer one. Row overrides do not apply here.
        if ((isTopEdge && !mHeaderSpace) || (isBottomEdge && !mFooterSpace)) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // check if there is a margin override defined for this row
        final Rect defaultSpace = mSpecialRowSpace.get(itemRow);
        if (defaultSpace == null) {
            // Each getter receives the holder only so a subclass can use it. The base getters look
            // at nothing but the edge flag.
            outRect.left = getLeftMargin(isLeftEdge, itemPosition, parent.getChildViewHolder(view));
            outRect.top = getTopMargin(isTopEdge, itemPosition, parent.getChildViewHolder(view));
            outRect.right = getRightMargin(isRightEdge, itemPosition, parent.getChildViewHolder(view));
            outRect.bottom = getBottomMargin(isBottomEdge, itemPosition, parent.getChildViewHolder(view));
        } else {
            int left = defaultSpace.left;
            int top = defaultSpace.top;
            int right = defaultSpace.right;
            int bottom = defaultSpace.bottom;
            // use the usual margin if the default spacing has '-1' sides
            if (left == -1) {
                left = getLeftMargin(isLeftEdge, itemPosition, parent.getChildViewHolder(view));
            }
            outRect.left = left;

            if (top == -1) {
                top = getTopMargin(isTopEdge, itemPosition, parent.getChildViewHolder(view));
            }
            outRect.top = top;

            if (right == -1) {
                right = getRightMargin(isRightEdge, itemPosition, parent.getChildViewHolder(view));
            }
            outRect.right = right;

            if (bottom == -1) {
                bottom = getBottomMargin(isBottomEdge, itemPosition, parent.getChildViewHolder(view));
            }
            outRect.bottom = bottom;
        }
    }

    /**
     * Subclasses may override these getters to vary offsets by position or holder. The base
     * versions choose only between the edge value and the inner value.
     */
    protected int getLeftMargin(boolean isLeftEdge, int pos, RecyclerView.ViewHolder viewHolder) {
        return isLeftEdge ? mLeftEdgeSpacePx : mLeftSpacePx;
    }

    protected int getTopMargin(boolean isTopEdge, int pos, RecyclerView.ViewHolder viewHolder) {
        return isTopEdge ? mTopEdgeSpacePx : mTopSpacePx;
    }

    protected int getRightMargin(boolean isRightEdge, int pos, RecyclerView.ViewHolder viewHolder) {
        return isRightEdge ? mRightEdgeSpacePx : mRightSpacePx;
    }

    protected int getBottomMargin(boolean isBottomEdge, int pos, RecyclerView.ViewHolder viewHolder) {
        return isBottomEdge ? mBottomEdgeSpacePx : mBottomSpacePx;
    }

    /**
     * This only changes the offset used from now on. It affects edge and row detection the next
     * time offsets are computed.
     */
    public void setHeaderSpanOffset(int headerSpanOffset) {
        this.mHeaderSpanOffset = headerSpanOffset;
    }

    protected int initHeaderSpanOffset() {
        return 0;
    }

    protected boolean isHeaderPosition(int pos) {
        return pos == 0;
    }

    /**
     * The Rect is stored by reference and replaces any earlier entry for that row. Setting a side
     * to -1 keeps the usual margin for that side.
     */
    public void setRowSpecialOffsets(final int row, final Rect margins) {
        mSpecialRowSpace.put(row, margins);
    }
}
