/*
 * Callback for a click on a toolbar option view.
 */
package com.alsatia.encore.ui.fragments.interfaces;

import android.view.View;

public interface IMenuListener {
	public void onToolbarOptionClick(View view);
}
