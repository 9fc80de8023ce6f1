package com.alsatia.encore.core.bus.events;

/**
 * Posted when the user clicks on the tab already selected
 */
public class SelectedTabClicked {

    int position;

    /**
     * Position of the tab that was clicked while already selected.
     */
    public SelectedTabClicked(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
