/*
 * Builds DefaultItemAnimator instances with preset durations for different lists, and scroll
 * helpers that expect a LinearLayoutManager. The smooth scroll helpers first jump instantly to a
 * point a threshold number of items from a distant target, so the animated scroll stays short;
 * scrollToTop and scrollToBottom read that threshold from an integer resource.
 */
package com.alsatia.encore.utils;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alsatia.encore.R;

/**
 * RecyclerView and LayoutManager helpers
 */
public class RecyclerHelper {

	/**
	 * Same as the flagged variant with change animations switched on.
	 */
	public static RecyclerView.ItemAnimator getDefaultItemAnimator() {
		return getDefaultItemAnimator(true);
	}

	/**
	 * The flag only toggles supportsChangeAnimations; the 300 ms change duration is set either
	 * way. All durations are in milliseconds.
	 */
	public static RecyclerView.ItemAnimator getDefaultItemAnimator(boolean enableChangeDuration) {
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setAddDuration(230);
		itemAnimator.setRemoveDuration(230);
		itemAnimator.setMoveDuration(300);
		itemAnimator.setChangeDuration(300);
		itemAnimator.setSupportsChangeAnimations(enableChangeDuration);

		return itemAnimator;
	}

	public static RecyclerView.ItemAnimator getSearchItemAnimator() {
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setAddDuration(300);
		itemAnimator.setRemoveDuration(300);
		itemAnimator.setMoveDuration(300);
		// With a zero change duration and change animations off, updated rows are rebound in place
		// without a cross-fade.
		itemAnimator.setChangeDuration(0);
		itemAnimator.setSupportsChangeAnimations(false);

		return itemAnimator;
	}

	public static RecyclerView.ItemAnimator getNotificationsItemAnimator() {
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setAddDuration(300);
		// Removed rows disappear at once while added rows still animate over 300 ms.
		itemAnimator.setRemoveDuration(0);
		itemAnimator.setMoveDuration(300);
		itemAnimator.setChangeDuration(0);
		itemAnimator.setSupportsChangeAnimations(false);

		return itemAnimator;
	}

	public static RecyclerView.ItemAnimator getFollowsItemAnimator() {
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setAddDuration(200);
		itemAnimator.setRemoveDuration(0);
		itemAnimator.setMoveDuration(0);
		itemAnimator.setChangeDuration(0);
		itemAnimator.setSupportsChangeAnimations(false);

		return itemAnimator;
	}

	public static RecyclerView.ItemAnimator getCommentsItemAnimator() {
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setAddDuration(300);
		itemAnimator.setRemoveDuration(300);
		itemAnimator.setMoveDuration(250);
		itemAnimator.setChangeDuration(0);
		itemAnimator.setSupportsChangeAnimations(false);

		return itemAnimator;
	}

	public static RecyclerView.ItemAnimator getPlayerListItemAnimator() {
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setAddDuration(250);
		itemAnimator.setRemoveDuration(250);
		itemAnimator.setMoveDuration(350);
		itemAnimator.setChangeDuration(350);
		itemAnimator.setSupportsChangeAnimations(false);

		return itemAnimator;
	}

	/**
	 * supportsChangeAnimations is left at the DefaultItemAnimator default, unlike the other
	 * variants.
	 */
	public static RecyclerView.ItemAnimator getTicketsItemAnimator() {
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setAddDuration(250);
		itemAnimator.setRemoveDuration(250);
		itemAnimator.setMoveDuration(300);
		itemAnimator.setChangeDuration(300);

		return itemAnimator;
	}

	public static void scrollToTop(RecyclerView recyclerView, boolean smooth) {
		if(smooth) {
			shortSmoothScrollToPosition(recyclerView, 0, recyclerView.getResources().getInteger(R.integer.smooth_scroll_top_pos_threshold));
		} else {
			scrollToPosition(recyclerView, 0);
		}
	}

	public static void scrollToBottom(RecyclerView recyclerView, boolean smooth) {
		// The cast throws ClassCastException for any layout manager that is not a
		// LinearLayoutManager.
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int itemCount = layoutManager.getItemCount();
		// An empty list has no target, and itemCount - 1 would be -1.
		if(itemCount != 0) {
			if(smooth) {
				shortSmoothScrollToPosition(recyclerView, itemCount - 1, recyclerView.getResources().getInteger(R.integer.smooth_scroll_top_pos_threshold));
			} else {
				scrollToPosition(recyclerView, itemCount - 1);
			}
		}
	}

	public static void scrollToPosition(RecyclerView recyclerView, int targetPos) {
		recyclerView.scrollToPosition(targetPos);
	}

	public static void smoothScrollToPosition(RecyclerView recyclerView, int targetPos) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		layoutManager.smoothScrollToPosition(recyclerView, null, targetPos);
	}

	/**
	 * visibleItemsTripThreshold is the largest distance, in items beyond the visible window, that
	 * is covered by the smooth scroll alone.
	 */
	public static void shortSmoothScrollToPosition(RecyclerView recyclerView, int targetPos, int visibleItemsTripThreshold) {
		LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
		int itemCount = layoutManager.getItemCount();
		if(itemCount != 0) {
			int lastVisPos = layoutManager.findLastVisibleItemPosition();
			int firstVisPos = layoutManager.findFirstVisibleItemPosition();

			int delta = 0;
			// delta is positive below the last visible item, negative above the first, and zero
			// when the target is already on screen. Example: items 10 to 20 visible, target 100,
			// threshold 15 gives delta 80, a jump to 85, then a smooth scroll to 100. Target 2
			// with items 50 to 60 visible gives delta -48 and a jump to 17.
			if(targetPos >= lastVisPos) {
				delta = targetPos - lastVisPos;
			} else if(targetPos <= firstVisPos) {
				delta = targetPos - firstVisPos;
			}

			// If target position is too far away, jump close to it first
			if(Math.abs(delta) >= visibleItemsTripThreshold) {
				// Land the threshold distance away from the target so the smooth scroll stays short
				scrollToPosition(recyclerView,  delta > 0 ? targetPos - visibleItemsTripThreshold : targetPos + visibleItemsTripThreshold);
			}

			// Runs in every non-empty case, so a near target gets only the smooth scroll.
			smoothScrollToPosition(recyclerView, targetPos);
		}
	}
}
