/*
 * Gives fragments access to the host activity's toolbar helper and player bar.
 */
package com.alsatia.encore.ui.fragments.interfaces;

import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.utils.ToolbarHelper;

public interface IDetailActivity {

	public ToolbarHelper getToolbarHelper();

	public PlayerBar getPlayerBar();

}
