/*
 * A RecyclerView touch listener for sticky headers that returns the adapter it was given at
 * construction.
 */
package com.alsatia.encore.utils.sticky_headers;

import android.support.v7.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

public class EncoreStickyHeadersClickListener extends StickyRecyclerHeadersTouchListener {

  /**
   * Set once in the constructor; getAdapter returns it in place of anything the base listener
   * would provide.
   */
  StickyRecyclerHeadersAdapter mStickyRecyclerHeadersAdapter;

  public EncoreStickyHeadersClickListener(RecyclerView recyclerView, StickyRecyclerHeadersDecoration decor, StickyRecyclerHeadersAdapter adapter) {
    super(recyclerView, decor);
    mStickyRecyclerHeadersAdapter = adapter;
  }

  @Override
  public StickyRecyclerHeadersAdapter getAdapter() {
    return mStickyRecyclerHeadersAdapter;
  }

}
