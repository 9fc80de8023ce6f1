package com.alsatia.encore.ui.fragments.interfaces;

import android.text.Spanned;

/**
 * Provides meta-data about a content that lives in a pager fragment.
 */
public interface IPagerContentMeta {

	/** A title to be displayed in the header of a pager. */
	String getHeaderTitle();

	/** A subtitle to be displayed in the header of a pager. */
	Spanned getHeaderSubtitle(int open, int close, int color);

	/** An image to be displayed in the header of a pager. */
	int[] getHeaderImgResId();
}
