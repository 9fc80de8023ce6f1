package com.alsatia.android.sdk.rest.pojo.social;

/**
 * Follows meta.
 */
public class FollowsMetaPojo {
    /**
     * Next page url.
     */
    public String next;
}
