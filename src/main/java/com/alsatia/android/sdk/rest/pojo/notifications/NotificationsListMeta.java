/*
 * Adds paging values (next, from, limit) and a normalize flag to the inherited notification
 * counters.
 */
package com.alsatia.android.sdk.rest.pojo.notifications;

public class NotificationsListMeta extends CtxNotificationMeta {

    public Integer next;
    public Integer from;
    public Integer limit;
    public boolean normalize;

}
