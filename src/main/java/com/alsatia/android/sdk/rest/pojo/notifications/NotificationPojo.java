/*
 * One notification entry: its id, type, latest time, count, unread flag and social subject.
 */
package com.alsatia.android.sdk.rest.pojo.notifications;

import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;

public class NotificationPojo {
    public String id;
    public String type;
    public long latest;
    public int count;
    public boolean unread;
    public SocialSubjectPojo subject;
}
