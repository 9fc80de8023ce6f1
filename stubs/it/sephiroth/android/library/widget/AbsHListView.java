// Stands in for HListView's it.sephiroth.android.library.widget.AbsHListView (not served by any registry):
// a horizontally scrolling row of child views, its layout params and scrolling to a position.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /** Holds one child per list position: headers, adapter items, footers. */
    protected final LinearLayout mRow;
    private final HorizontalScrollView mScroller;

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new HorizontalScrollView(context);
        mScroller.setHorizontalScrollBarEnabled(false);
        mScroller.setFillViewport(true);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        mScroller.addView(mRow, new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScroller, new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Scrolls so that the left edge of the view at position sits offset pixels from this list's left edge. */
    public void smoothScrollToPositionFromLeft(int position, int offset) {
        if (position < 0 || position >= mRow.getChildCount()) {
            return;
        }
        View child = mRow.getChildAt(position);
        mScroller.smoothScrollTo(Math.max(0, child.getLeft() - offset), 0);
    }
}
