/*
 * A ListView that caches its vertical scroll offset and reports offset changes and top or bottom
 * over-scrolls to a single listener. The offset is stored in mLastScrollY only when the framework
 * calls computeVerticalScrollOffset, and both canScrollVertically and onOverScrolled read that
 * cached value. mLastOverScroll and mOverScrollProcessed suppress repeat reports of the same edge
 * until the edge changes, a zero-offset clamp passes the time threshold, or setSelection(0) clears
 * them.
 */
package com.alsatia.android.encoreui.views.lists;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class EncoreListView extends ListView {
	/**
	 * Class tag for debugging.
	 */
	private static final String TAG = EncoreListView.class.getSimpleName();

	public static final int OVER_SCROLL_BOTTOM = 1;
	public static final int OVER_SCROLL_TOP = 0;

	/**
	 * If time between 2 over scroll events with a zero scrollY is less than this millis value, then this won't consider
	 * it as a new overscroll event.
	 */
	public static final int ZERO_OVER_SCROLL_THRESHOLD = 1000;

	public interface OnScrollYListener {
		void onScrollChanged(ListView view, int scrollY, int lastScrollY);

		void onOverScroll(int overScroll);
	}

	int mLastScrollY = 0;
	OnScrollYListener mOnScrollYListener;
	int mLastOverScroll = 0;
	boolean mOverScrollProcessed = false;
	long mLastZeroOverScroll = 0;

	public EncoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EncoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EncoreListView(Context context) {
		super(context);
	}

	@Override
	protected int computeVerticalScrollOffset() {
		final int scrollY = super.computeVerticalScrollOffset();

		// Fires only on a real change, and passes the previous offset before it is overwritten
		// below.
		if (mOnScrollYListener != null && mLastScrollY != scrollY) {
			mOnScrollYListener.onScrollChanged(this, scrollY, mLastScrollY);
		}

		mLastScrollY = scrollY;

		return scrollY;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// This is the largest scroll position: range 1000 and extent 400 give 600, so downward
		// scrolling is allowed while the cached offset is below 599; a difference of 0 means the
		// content fits.
		int offset = computeVerticalScrollRange() - computeVerticalScrollExtent();
		if (offset == 0) return false;

		if (direction < 0) {
			return mLastScrollY > 0;
		} else {
			return mLastScrollY < offset - 1;
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		// Starts from the last reported edge, so a clamp that matches none of the branches below
		// keeps it.
		int thisOverScroll = mLastOverScroll;

		if (clampedY) {
			if (scrollY > 0 && mLastScrollY > 0) {
				thisOverScroll = OVER_SCROLL_BOTTOM;
			} else if (scrollY < 0 && mLastScrollY == 0) {
				thisOverScroll = OVER_SCROLL_TOP;
			} else if (scrollY == 0) {
				final long currTime = SystemClock.elapsedRealtime();
				final long diff = currTime - mLastZeroOverScroll;

				// A clamp at offset 0 counts as new only after ZERO_OVER_SCROLL_THRESHOLD ms since
				// the last accepted one, so two clamps 400 ms apart give one event; the edge then
				// follows whether the cached offset is 0.
				if (diff >= ZERO_OVER_SCROLL_THRESHOLD) {
					thisOverScroll = mLastScrollY == 0 ? OVER_SCROLL_TOP : OVER_SCROLL_BOTTOM;

					mLastZeroOverScroll = currTime;
					mOverScrollProcessed = false;
				}
			}

			// Reports when the edge differs from the last one or when the processed flag was
			// cleared by the threshold branch or resetScrollHelper.
			if (!mOverScrollProcessed || mLastOverScroll != thisOverScroll) {
				mOverScrollProcessed = true;
				mLastOverScroll = thisOverScroll;

				if (mOnScrollYListener != null) {
					mOnScrollYListener.onOverScroll(mLastOverScroll);
					Log.d(TAG, "Over scrolled: " + (mLastOverScroll == OVER_SCROLL_BOTTOM ? "bottom" : "up")
							+ " -> scrollY = " + mLastScrollY
							+ "; extent: " + computeVerticalScrollExtent()
							+ "; range: " + computeVerticalScrollRange()
					);
				}
			}
		}

	}

	public void setOnScrollYListener(OnScrollYListener listener) {
		mOnScrollYListener = listener;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		// Jumping to the first row clears the cached offset and edge state, so the next top
		// over-scroll is reported again.
		if (position == 0) resetScrollHelper();
	}

	private void resetScrollHelper() {
		mOverScrollProcessed = false;
		mLastOverScroll = 0;
		mLastScrollY = 0;
	}
}
