package com.alsatia.android.sdk.rest.pojo.social;

/**
 * Social meta data about a social data set or an entity.
 */
public class SocialMetaPojo {
    /**
     * Timestamp of the latest post/row.
     */
    public String latest;

    /**
     * Timestamp of the oldest post/row.
     */
    public String oldest;

    /**
     * Data set total entries.
     */
    public int    total;

    /**
     * Is it the first page?
     */
    public boolean isFirst;


    /**
     * Is it the last page?
     */
    public boolean isLast;

}
