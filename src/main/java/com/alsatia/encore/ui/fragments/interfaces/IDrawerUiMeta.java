/*
 * Lets a screen supply the id of its navigation drawer entry, such as R.id.drawer_tickets.
 */
package com.alsatia.encore.ui.fragments.interfaces;

public interface IDrawerUiMeta {

	int getDrawerLabelId();
}
