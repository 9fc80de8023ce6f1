/*
 * Sets the spacing around each item of a RecyclerView. Each time the list lays out a child,
 * getItemOffsets reads the child's adapter position and view holder and takes the view type from a
 * RecyclerViewHolder. It then asks four side methods for the left, top, right and bottom offsets.
 * Only view type 3 gets spacing, read from one Rect built in the constructor. Every other type
 * gets zero on all four sides.
 */
package com.alsatia.encore.ui.views.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.utils.AppUtils;

public class ArtistOverviewItemsDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = ArtistOverviewItemsDecoration.class.getSimpleName();

    /**
     * Offsets for view type 3, built once in initMargins from the values ConversionUtils returns
     * for 4 and 8 dp. The layout is 4 left, 8 top, 4 right and 0 bottom, so stacked album cells
     * sit 8 apart.
     */
    private Rect mAlbumsRect;
    /**
     * Scratch fields shared across calls. getItemOffsets writes them before any side method reads
     * them, so no value is carried between items on purpose.
     */
    private int mTmpItemPos, mTmpViewType;
    private RecyclerView.ViewHolder mTmpVh;

    public ArtistOverviewItemsDecoration(final Context ctx, final RecyclerView.LayoutManager lm) {
        super();

        initMargins(ctx);
    }

    private void initMargins(final Context ctx) {
        final int padding_4px = ConversionUtils.convertDpToPx(4.0F, ctx);
        final int padding_8px = ConversionUtils.convertDpToPx(8.0F, ctx);

        mAlbumsRect = new Rect(padding_4px, padding_8px, padding_4px, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Retrieving the position in the adapter and the corresponding view holder
        mTmpItemPos = parent.getChildAdapterPosition(view);
        mTmpVh = parent.getChildViewHolder(view);
        // The view type can only come from a RecyclerViewHolder; any other holder is passed to
        // AppUtils.throwOrLog instead.
        if (mTmpVh instanceof RecyclerViewHolder) {
            mTmpViewType = ((RecyclerViewHolder) mTmpVh).getViewType();
        } else {
            AppUtils.throwOrLog(TAG, "Unknown artist overview view holder: " + mTmpVh);
        }

        outRect.left = getLeftMargin(mTmpItemPos, mTmpVh, mTmpViewType);
        outRect.top = getTopMargin(mTmpItemPos, mTmpVh, mTmpViewType);
        outRect.right = getRightMargin(mTmpItemPos, mTmpVh, mTmpViewType);
        outRect.bottom = getBottomMargin(mTmpItemPos, mTmpVh, mTmpViewType);
    }

    /**
     * Only viewType decides the result; pos and vh are not read. A type 3 item gets
     * mAlbumsRect.left, and type 0 or 5 gets 0.
     */
    protected int getLeftMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 3: // albums
                return mAlbumsRect.left;

            default:
                return 0;
        }
    }

    protected int getTopMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 3: // albums
                return mAlbumsRect.top;

            default:
                return 0;
        }
    }

    protected int getRightMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 3: // albums
                return mAlbumsRect.right;

            default:
                return 0;
        }
    }

    /**
     * This is always 0 for type 3 too, because mAlbumsRect.bottom is 0, so album spacing comes
     * only from the top edge.
     */
    protected int getBottomMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 3: // albums
                return mAlbumsRect.bottom;

            default:
                return 0;
        }
    }
}
