package com.alsatia.android.sdk.rest.responses.alias;

import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;

/**
 * Object that deserializes the information received when checking an alias.
 */
public class AliasInfo {
    /** Is this alias registered? */
    public boolean registered;
    /** Could it be considered a Hot Subject? */
    public boolean hot;
    /** Is this alias banned? */
    public boolean blacklisted;
    /** Entity owning the alias */
    public SocialEntityPojo entity;
}
