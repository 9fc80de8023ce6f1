/*
 * Event holding a raw drawer menu state, where any nonzero state counts as open.
 */
package com.alsatia.encore.core.bus.events;

public class DrawerStateChanged {
    int mMenuState;

    public DrawerStateChanged(int state) {
        mMenuState = state;
    }

    public boolean isDrawerOpen() {
        return mMenuState != 0;
    }

    public int getMenuState() {
        return mMenuState;
    }
}
