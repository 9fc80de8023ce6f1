/*
 * Carries a notification list reply in public fields: list metadata, context metadata keyed by
 * string, and the notification items. Each field stays null until assigned.
 */
package com.alsatia.android.sdk.rest.responses.notifications;

import com.alsatia.android.sdk.rest.pojo.notifications.CtxNotificationMeta;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationPojo;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationsListMeta;

import java.util.ArrayList;
import java.util.Map;

public class NotificationItemsResponse {

    public NotificationsListMeta                meta;
    public Map<String, CtxNotificationMeta>     contexts;
    public ArrayList<NotificationPojo>          items;
}
