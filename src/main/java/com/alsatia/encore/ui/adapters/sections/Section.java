package com.alsatia.encore.ui.adapters.sections;

/**
 * A titled section header of a sectioned list. firstPosition is the dataset position of the
 * section's first item; sectionedPosition is the row the header takes once the headers are
 * counted in, and is set by AbstractSectionedListAdapter.setSections.
 */
public class Section {

    public int firstPosition;
    public int sectionedPosition;
    private final CharSequence mTitle;

    public Section(int firstPosition, CharSequence title) {
        this.firstPosition = firstPosition;
        this.mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
