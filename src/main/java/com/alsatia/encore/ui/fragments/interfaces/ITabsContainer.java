package com.alsatia.encore.ui.fragments.interfaces;

/**
 * Lets children ask whether their position is currently selected.
 */
public interface ITabsContainer {

	/** Is the given position the current position of any of the current tabs. */
	boolean isCurrentTabPosition(int position);
}
