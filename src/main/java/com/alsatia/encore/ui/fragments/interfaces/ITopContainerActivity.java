package com.alsatia.encore.ui.fragments.interfaces;

import android.support.v7.widget.Toolbar;

import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.utils.ToolbarHelper;

/**
 * An activity that contains a top head with a toolbar and a player bar.
 */
public interface ITopContainerActivity {

	/**
	 * The host's shared toolbar, its helper and the player bar.
	 */
	Toolbar getToolbar();

	ToolbarHelper getToolbarHelper();

	PlayerBar getPlayerBar();
}
