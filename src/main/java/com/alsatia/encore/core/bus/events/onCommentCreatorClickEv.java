/*
 * Carries the social entity behind a comment and a flag telling subscribers whether to treat it as
 * an artist. Both values are set once at construction.
 */
package com.alsatia.encore.core.bus.events;

import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;

/**
 * Call this to open a comment creator page.
 */

public class onCommentCreatorClickEv {

    boolean isArtist;
    SocialEntityPojo creator;

    public onCommentCreatorClickEv(boolean isArtist, SocialEntityPojo creator) {
        this.isArtist = isArtist;
        this.creator = creator;
    }

    public boolean isArtist() {
        return isArtist;
    }

    public SocialEntityPojo getCreator() {
        return creator;
    }
}
