/*
 * Sets the spacing around each RecyclerView item in the same way: getItemOffsets reads the child's
 * view holder, takes the view type from a RecyclerViewHolder and fills the four sides from the
 * side methods. Only view type 2 gets spacing, from a single Rect built at construction. All other
 * types get zero offsets.
 */
package com.alsatia.encore.ui.views.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.utils.AppUtils;

public class ArtistVideoItemsDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = ArtistVideoItemsDecoration.class.getSimpleName();

    /**
     * Offsets for view type 2: the value ConversionUtils returns for 8 dp on the left, top and
     * right, and 0 at the bottom. A type 2 cell is inset 8 at each side, and stacked cells sit 8
     * apart.
     */
    private Rect mVideosRect;
    /**
     * Scratch fields that getItemOffsets refills on each call before the side methods read them.
     */
    private int mTmpItemPos, mTmpViewType;
    private RecyclerView.ViewHolder mTmpVh;

    public ArtistVideoItemsDecoration(final Context ctx, final RecyclerView.LayoutManager lm) {
        super();

        initMargins(ctx);
    }

    private void initMargins(final Context ctx) {
        final int padding_8px = ConversionUtils.convertDpToPx(8.0F, ctx);

        mVideosRect = new Rect(padding_8px, padding_8px, padding_8px, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Retrieving the position in the adapter and the corresponding view holder
        mTmpItemPos = parent.getChildAdapterPosition(view);
        mTmpVh = parent.getChildViewHolder(view);
        // Holders other than RecyclerViewHolder have no view type to read, and are passed to
        // AppUtils.throwOrLog.
        if (mTmpVh instanceof RecyclerViewHolder) {
            mTmpViewType = ((RecyclerViewHolder) mTmpVh).getViewType();
        } else {
            AppUtils.throwOrLog(TAG, "Unknown artist videos view holder: " + mTmpVh);
        }

        outRect.left = getLeftMargin(mTmpItemPos, mTmpVh, mTmpViewType);
        outRect.top = getTopMargin(mTmpItemPos, mTmpVh, mTmpViewType);
        outRect.right = getRightMargin(mTmpItemPos, mTmpVh, mTmpViewType);
        outRect.bottom = getBottomMargin(mTmpItemPos, mTmpVh, mTmpViewType);
    }

    /**
     * Only viewType matters here; pos and vh are ignored. A type 2 item gets mVideosRect.left, any
     * other type gets 0.
     */
    protected int getLeftMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 2: // videos
                return mVideosRect.left;

            default:
                return 0;
        }
    }

    protected int getTopMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 2: // videos
                return mVideosRect.top;

            default:
                return 0;
        }
    }

    protected int getRightMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 2: // videos
                return mVideosRect.right;

            default:
                return 0;
        }
    }

    /**
     * Returns 0 even for videos, since mVideosRect.bottom is 0.
     */
    protected int getBottomMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 2: // videos
                return mVideosRect.bottom;

            default:
                return 0;
        }
    }
}
