/*
 * Holds three package-private strings, id, userId and type, with no methods.
 */
package com.alsatia.android.sdk.rest.pojo.social;

/**
 * Follow POJO
 */
public class FollowPojo {
    String id;
    String userId;
    String type;
}
