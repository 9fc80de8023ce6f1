/*
 * Signals cancelled downloads; the no-argument constructor keeps the default of showing a
 * notification, and the other constructor overrides it.
 */
package com.alsatia.encore.core.bus.events;

public class DownloadsCanceledEv {
    boolean mShowNotification = true;

    public DownloadsCanceledEv() {}

    public DownloadsCanceledEv(boolean showNotification) {
        mShowNotification = showNotification;
    }

    public boolean shouldShowNotification() {
        return mShowNotification;
    }
}
