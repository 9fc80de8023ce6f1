package com.alsatia.encore.ui.toolbar.interfaces;

import android.support.annotation.Nullable;
import android.view.View;

import com.alsatia.encore.ui.fragments.interfaces.IMenuOptionsProvider;
import com.alsatia.encore.ui.toolbar.ToolbarItem;

/**
 * Implemented by screens that configure the toolbar they are shown in: its options menu (see
 * IMenuOptionsProvider), the highlighted item, who gets the clicks, and whether the toolbar shows
 * its search view.
 */
public interface IToolbarConfigProvider extends IMenuOptionsProvider {

	/**
	 * Null hides the highlighted item.
	 */
	@Nullable
	ToolbarItem getHighlightedToolbarItem();

	/**
	 * Receives the clicks on both the highlighted item and the options menu items. May return
	 * null.
	 */
	@Nullable
	View.OnClickListener getToolbarItemClickListener();

	/**
	 * True switches the toolbar to its search view; false shows the normal toolbar.
	 */
	boolean requiresSearchMode();
}
