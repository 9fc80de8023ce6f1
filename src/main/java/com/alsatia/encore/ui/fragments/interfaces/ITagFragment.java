package com.alsatia.encore.ui.fragments.interfaces;

/**
 * Tagged fragments should uniquely identify fragments.
 */
public interface ITagFragment {

	/**
	 * TicketsFragment returns its TAG constant here.
	 */
	String getTagText();
}
