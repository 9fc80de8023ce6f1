/*
 * Event carrying a single flag that tells whether the app is now in the background.
 */
package com.alsatia.encore.core.bus.events;

public class AppBackgroundChangeEv {
    boolean isNowInBackground;

    public AppBackgroundChangeEv(boolean isNowInBackground) {
        this.isNowInBackground = isNowInBackground;
    }

    public boolean isNowInBackground() {
        return isNowInBackground;
    }
}
