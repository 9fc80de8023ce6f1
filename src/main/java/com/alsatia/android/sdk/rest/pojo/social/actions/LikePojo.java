package com.alsatia.android.sdk.rest.pojo.social.actions;

import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;

/**
 * Like POJO.
 */
public class LikePojo {
    /**
     * Timestamp of creation.
     */
    public String createdAt;

    /**
     * Liking entity.
     */
    public SocialEntityPojo source;

    /**
     * Liked entity.
     */
    public SocialSubjectPojo target;
}
