/*
 * Contract for objects whose SocialInfo can be read and replaced and which expose an id string
 * through getSociableId.
 */
package com.alsatia.encore.utils.social;

import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;

public interface ISociable {

    // instance info
    public SocialInfo getSocialInfo();
    public String getSociableId();

    // instance modification
    public void setSocialInfo(SocialInfo socialInfo);

}
