/*
 * Shows a list of SortListItemView rows as a dropdown. Collapsed, it is one row tall and shows
 * only the selected row, which is kept at the top; expanded, it grows to fit every row. A row
 * click arrives through onChildClick: while collapsed it just expands, and while expanded a
 * different row is selected, moved to index 0 and reported to OnSortClickListener, after which the
 * view collapses. Height changes run through cached ExpandCollapseHeightAnimation instances, and
 * an arrow fades to hint at the collapsed state.
 */
package com.alsatia.encore.ui.views.sort;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alsatia.android.encoreui.animations.ExpandCollapseHeightAnimation;
import com.alsatia.android.encoreui.interpolators.InterpolatorsHelper;
import com.alsatia.encore.R;

import java.util.List;

public class SortSelectView extends FrameLayout {

    private static final String TAG = SortSelectView.class.getSimpleName();
    private static final boolean ANIMATE_ARROW = true;
    private static final boolean ANIMATE_BACKGROUND_COLOR = false;

    LinearLayout        mLinearLayout;
    View                mArrow;

    /**
     * The row shown at the top when collapsed; it becomes null after the last row is removed.
     */
    SortListItemView    mCurrentSelectedView;

    Animation mExpandAnim;
    Animation mCollapseAnim;

    private int mOriginalSizePx;
    /**
     * Collapsed height is one row, and expanded height is that multiplied by the row count; for
     * example, 48px rows times 4 rows gives 192px.
     */
    private int mExpandedSizePx;
    private Interpolator mAnimInterpolator;
    private OnSortClickListener mOnSortClickListener;

    /**
     * Set as soon as expand or collapse is called, not when the animation ends.
     */
    private boolean mIsExpanded = false;

    public SortSelectView(Context context, List<SortListItemView> sortItems) {
        this(context, null, sortItems);
    }

    public SortSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, null);
    }

    public SortSelectView(Context context, AttributeSet attrs, List<SortListItemView> sortItems) {
        this(context, attrs, 0, sortItems);
    }

    public SortSelectView(Context context, AttributeSet attrs, int defStyle,
                          List<SortListItemView> sortItems) {
        super(context, attrs, defStyle);
        init(context, sortItems);
    }

    @Override
    protected void onDetachedFromWindow() {
        //stop any running expand/collapse animation before being detached
        clearAnimation();
        super.onDetachedFromWindow();
    }

    private void init(Context context, List<SortListItemView> sortItems) {
        inflate(context, R.layout.view_sort_select_layout, this);
        mLinearLayout = (LinearLayout) findViewById(R.id.sort_linear);
        // Animates rows moving within the list, such as the selected row jumping to the top, over
        // 200 ms.
        LayoutTransition LT = new LayoutTransition();
        LT.setDuration(200);
        mLinearLayout.setLayoutTransition(LT);

        mArrow = findViewById(R.id.sort_arrow);

        mOriginalSizePx = getResources().getDimensionPixelSize(R.dimen.sort_header_item_height);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mOriginalSizePx));

        setItems(sortItems);
    }

    /**
     * Previous rows are dropped, then addItem makes the first new row the selected one. A null or
     * empty list leaves no rows, and the expanded height stays at one row.
     */
    public void setItems(List<SortListItemView> sortItems) {
        removeAllItemViews();
        if (sortItems != null && !sortItems.isEmpty()) {
            for (SortListItemView item : sortItems) {
                addItem(item);
            }
        }
        calcExpandedSize();
    }

    public void setOnSortClickListener(OnSortClickListener listener) {
        mOnSortClickListener = listener;
    }

    private void calcExpandedSize() {
        // Math.max keeps at least one row's height when there are no rows. Clearing mExpandAnim
        // forces getExpandAnim to rebuild with the new height, while the collapse target never
        // changes.
        mExpandedSizePx = mOriginalSizePx * Math.max(1, getItemsCount());
        mExpandAnim = null;
    }

    public void addItem(SortListItemView view) {
        // The first row added becomes selected without reordering, since it already sits at index
        // 0.
        if (getItemsCount() == 0) {
            updateSelectedView(view, false);
        }
        mLinearLayout.addView(view);
        calcExpandedSize();
    }

    public void removeItem(SortListItemView view) {
        mLinearLayout.removeView(view);
        calcExpandedSize();
        // Rows are matched by id. If the selected row was removed, the new first row is selected,
        // or none when the list is now empty.
        if (mCurrentSelectedView != null && view.getId() == mCurrentSelectedView.getId()) {
            updateSelectedView((SortListItemView)mLinearLayout.getChildAt(0), true);
        }
    }

    public void removeAllItemViews() {
        mLinearLayout.removeAllViews();
    }

    private int getItemsCount() {
        return mLinearLayout.getChildCount();
    }

    public void expand() {
        animateArrow(true, ANIMATE_ARROW);
        startAnimation(getExpandAnim());
        mIsExpanded = true;
    }

    public void collapse() {
        animateArrow(false, ANIMATE_ARROW);
        startAnimation(getCollapseAnim());
        mIsExpanded = false;
    }

    public void toggleExpandCollapse() {
        if (mIsExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    private Interpolator getAnimInterpolator() {
        if (mAnimInterpolator == null) {
            mAnimInterpolator = InterpolatorsHelper.getFastInSlowOutInterpolator();
        }
        return  mAnimInterpolator;
    }

    private Animation getCollapseAnim() {
        if (mCollapseAnim == null) {
            // Built only once, because its target is always the single-row height.
            mCollapseAnim = new ExpandCollapseHeightAnimation(this, mOriginalSizePx);
            mCollapseAnim.setDuration(300);
            mCollapseAnim.setInterpolator(getAnimInterpolator());
            mCollapseAnim.setFillAfter(true);
        }
        return mCollapseAnim;
    }

    private Animation getExpandAnim() {
        if (mExpandAnim == null) {
            // Built on expand and rebuilt after the expanded size changes, so it uses the current mExpandedSizePx.
            mExpandAnim = new ExpandCollapseHeightAnimation(this, mExpandedSizePx);
            mExpandAnim.setDuration(300);
            mExpandAnim.setInterpolator(getAnimInterpolator());
            mExpandAnim.setFillAfter(true);
        }
        return mExpandAnim;
    }

    private void setArrowVisibility(boolean visible, boolean animate) {
        if (!animate) {
            mArrow.setAlpha(visible ? 1 : 0);
        } else {
            mArrow.animate().alpha(visible ? 1 : 0);
        }
    }

    /**
     * The arrow fades out while expanded and fades back in on collapse.
     */
    private void animateArrow(boolean expandingOptions, boolean animate) {
        if (!animate) {
            mArrow.setAlpha(expandingOptions ? 0 : 1);
        } else {
            mArrow.animate().alpha(expandingOptions ? 0 : 1);
        }
    }

    public void onChildClick(SortListItemView child) {
        // Clicking the already-selected row, or any row while collapsed, only toggles; a new
        // selection happens only while expanded.
        if (isExpanded() && mCurrentSelectedView != child) {
            updateSelectedView(child, true);
            if (mOnSortClickListener != null) {
                mOnSortClickListener.onSortClick(child, child.getId());
            }
        }
        toggleExpandCollapse();
    }

    /**
     * Keeps a single selection: the old row is deselected before the new one is selected.
     * moveToTop puts the new row at index 0 so the collapsed one-row height shows it.
     */
    private void updateSelectedView(SortListItemView child, boolean moveToTop) {
        if (mCurrentSelectedView != child) {
            if (mCurrentSelectedView != null) {
                mCurrentSelectedView.setSelected(false);
            }
            if(child != null) {
                child.setSelected(true);
                if (moveToTop) {
                    moveItem(child, 0);
                }
            }
            mCurrentSelectedView = child;
        }
    }

    private void moveItem(SortListItemView child, int newPosition) {
        // Removes the row, then re-adds it at the given index; the layout transition animates the
        // move.
        mLinearLayout.removeView(child);
        mLinearLayout.addView(child, newPosition);
    }

    public interface OnSortClickListener {
        void onSortClick(SortListItemView child, int childId);
    }

}
