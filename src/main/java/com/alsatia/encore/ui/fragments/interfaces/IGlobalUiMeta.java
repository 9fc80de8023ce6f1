/*
 * Combines the drawer id and toolbar configuration with a toolbar title built from a Context and a
 * toolbar menu helper that may be null.
 */
package com.alsatia.encore.ui.fragments.interfaces;

import android.content.Context;
import android.support.annotation.Nullable;

import com.alsatia.encore.ui.toolbar.interfaces.IToolbarConfigProvider;
import com.alsatia.encore.utils.ToolbarMenuHelper;

public interface IGlobalUiMeta extends IDrawerUiMeta, IToolbarConfigProvider {

	String getToolbarTitle(Context ctx);

	@Nullable
	ToolbarMenuHelper getToolbarHelper();
}
