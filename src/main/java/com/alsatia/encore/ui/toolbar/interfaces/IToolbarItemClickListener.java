package com.alsatia.encore.ui.toolbar.interfaces;

import android.view.View;

/**
 * Implemented by content (for example a pager's page) to which its container forwards the clicks
 * on the toolbar items.
 */
public interface IToolbarItemClickListener {

	/**
	 * @param clicked the clicked toolbar view; its id tells the items apart
	 */
	void onToolbarItemClick(View clicked);
}
