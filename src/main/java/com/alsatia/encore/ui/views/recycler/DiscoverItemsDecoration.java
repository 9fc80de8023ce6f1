/*
 * Gives each item of a mixed RecyclerView its spacing according to its view type. The constructor
 * builds one Rect per kind of row from the values ConversionUtils returns for 4 and 8 dp.
 * getItemOffsets reads the view type from the child's RecyclerViewHolder, then each of the four
 * side methods picks the matching Rect's side. Types 0 to 6 and 40 have Rects. Any other type gets
 * zero on every side. getItemOffsets keeps the current item in scratch fields that each call
 * overwrites first.
 */
package com.alsatia.encore.ui.views.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.utils.AppUtils;

public class DiscoverItemsDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = DiscoverItemsDecoration.class.getSimpleName();

    /**
     * One Rect per view type, holding left, top, right and bottom offsets in that order.
     */
    private Rect mSongsRect;
    private Rect mAlbumsRect;
    private Rect mArtistsRect;
    private Rect mEventsRect;
    private Rect mSectionHeadersRect;
    private Rect mTagsRect;
    private Rect mVideosRect;
    private Rect mFooterRect;
    private int mTmpItemPos, mTmpViewType;
    private RecyclerView.ViewHolder mTmpVh;

    public DiscoverItemsDecoration(final Context ctx, final RecyclerView.LayoutManager lm) {
        super();

        initMargins(ctx);
    }

    private void initMargins(final Context ctx) {
        final int padding_4px = ConversionUtils.convertDpToPx(4.0F, ctx);
        final int padding_8px = ConversionUtils.convertDpToPx(8.0F, ctx);

        // Songs and events get no spacing, the same as an unlisted type would.
        mSongsRect = new Rect(0, 0, 0, 0);
        // Albums, artists and videos share one shape: 4 on each side and 8 below with nothing
        // above. Two stacked rows sit 8 apart and two side by side sit 8 apart, 4 from each.
        mAlbumsRect = new Rect(padding_4px, 0, padding_4px, padding_8px);
        mArtistsRect = new Rect(padding_4px, 0, padding_4px, padding_8px);
        mEventsRect = new Rect(0, 0, 0, 0);
        // The negative bottom lets the item after a section header start 4 inside the header's
        // bounds. For example, a header followed by an album row gives that row a gap of 0 above
        // it plus -4, so the row is pulled up by 4.
        mSectionHeadersRect = new Rect(padding_4px, padding_8px, padding_4px, -padding_4px);
        // Tags and the footer are inset 4 on all sides. Two tags next to each other in either
        // direction end up 8 apart.
        mTagsRect = new Rect(padding_4px, padding_4px, padding_4px, padding_4px);
        mVideosRect = new Rect(padding_4px, 0, padding_4px, padding_8px);
        mFooterRect = new Rect(padding_4px, padding_4px, padding_4px, padding_4px);
    }

    @Override
    public void getItemOffsets(Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Retrieving the position in the adapter and the corresponding view holder
        mTmpItemPos = parent.getChildAdapterPosition(view);
        mTmpVh = parent.getChildViewHolder(view);
        // Only a RecyclerViewHolder carries a view type; any other holder is passed to
        // AppUtils.throwOrLog.
        if (mTmpVh instanceof RecyclerViewHolder) {
            mTmpViewType = ((RecyclerViewHolder) mTmpVh).getViewType();
        } else {
            AppUtils.throwOrLog(TAG, "Unknown discover view holder: " + mTmpVh);
        }

        outRect.left = getLeftMargin(mTmpItemPos, mTmpVh, mTmpViewType);
        outRect.top = getTopMargin(mTmpItemPos, mTmpVh, mTmpViewType);
        outRect.right = getRightMargin(mTmpItemPos, mTmpVh, mTmpViewType);
        outRect.bottom = getBottomMargin(mTmpItemPos, mTmpVh, mTmpViewType);
    }

    /**
     * Each of the four side methods maps the same eight view types to the same Rects. A new type
     * must be added to all four, or the missing sides fall to the default of 0. pos and vh are not
     * read.
     */
    protected int getLeftMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 0: // section headers
                return mSectionHeadersRect.left;

            case 3: // albums
                return mAlbumsRect.left;

            case 2: // artists
                return mArtistsRect.left;

            case 1: // songs
                return mSongsRect.left;

            case 4: // videos
                return mVideosRect.left;

            case 5: // tags
                return mTagsRect.left;

            case 6: // events
                return mEventsRect.left;

            // The footer's type is 40, outside the 0 to 6 range of the other types.
            case 40: // footer
                return mFooterRect.left;

            default:
                return 0;
        }
    }

    protected int getTopMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 0: // section headers
                return mSectionHeadersRect.top;

            case 3: // albums
                return mAlbumsRect.top;

            case 2: // artists
                return mArtistsRect.top;

            case 1: // songs
                return mSongsRect.top;

            case 4: // videos
                return mVideosRect.top;

            case 5: // tags
                return mTagsRect.top;

            case 6: // events
                return mEventsRect.top;

            case 40: // footer
                return mFooterRect.top;

            default:
                return 0;
        }
    }

    protected int getRightMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 0: // section headers
                return mSectionHeadersRect.right;

            case 3: // albums
                return mAlbumsRect.right;

            case 2: // artists
                return mArtistsRect.right;

            case 1: // songs
                return mSongsRect.right;

            case 4: // videos
                return mVideosRect.right;

            case 5: // tags
                return mTagsRect.right;

            case 6: // events
                return mEventsRect.right;

            case 40: // footer
                return mFooterRect.right;

            default:
                return 0;
        }
    }

    /**
     * Section headers return a negative value here, and it is the only negative offset in the
     * class.
     */
    protected int getBottomMargin(int pos, RecyclerView.ViewHolder vh, int viewType) {
        switch (viewType) {
            case 0: // section headers
                return mSectionHeadersRect.bottom;

            case 3: // albums
                return mAlbumsRect.bottom;

            case 2: // artists
                return mArtistsRect.bottom;

            case 1: // songs
                return mSongsRect.bottom;

            case 4: // videos
                return mVideosRect.bottom;

            case 5: // tags
                return mTagsRect.bottom;

            case 6: // events
                return mEventsRect.bottom;

            case 40: // footer
                return mFooterRect.bottom;

            default:
                return 0;
        }
    }
}
