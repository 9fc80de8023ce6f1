/*
 * Describes a follow link from a source to a target, with its creation time kept as raw text.
 */
package com.alsatia.android.sdk.rest.responses.social;

import com.alsatia.android.sdk.rest.pojo.social.FollowPojo;

public class FollowResponse {

    public FollowPojo source;
    public FollowPojo target;
    public String createdAt;
}
