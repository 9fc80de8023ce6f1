/*
 * Supplies the items for an options menu, and the list may be null.
 */
package com.alsatia.encore.ui.fragments.interfaces;

import android.support.annotation.Nullable;

import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;

import java.util.List;

public interface IMenuOptionsProvider {
	@Nullable
	public List<EncoreMenuItem> getOptionsItems();
}
