package com.alsatia.encore.core.bus.events;

/**
 * Data holder with the number of non-read notif.
 */
public class UnreadNotificationEv {

    private final int mUnread;

    /**
     * Stored as given; no lower bound is checked.
     */
    public UnreadNotificationEv(int unread) {
        mUnread = unread;
    }

    public int getUnread() {
        return mUnread;
    }
}
