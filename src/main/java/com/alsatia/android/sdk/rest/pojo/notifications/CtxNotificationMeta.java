/*
 * Notification counters, boxed so each can be absent; toString reports only the unread count.
 */
package com.alsatia.android.sdk.rest.pojo.notifications;

public class CtxNotificationMeta {

    public Long latest;
    public Integer total;
    public Integer read;
    public Integer unread;

    @Override
    public String toString() {
        return "unread: " + unread;
    }
}
