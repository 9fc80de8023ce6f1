package com.alsatia.android.sdk.rest.pojo.social;

/**
 * Basic social comment POJO.
 */
public class SocialComment {
    /**
     * Comment ID.
     */
    public String id;

    /**
     * Comment message body.
     */
    public String message;

    /**
     * Timestamp when entity was created.
     */
    public String createdAt;

    /**
     * Creator profile ID.
     */
    public String createdBy;

    /**
     * Social entity commented on.
     */
    public SocialEntityPojo entity;

    /**
     * Comment subject.
     */
    public SocialSubjectPojo subject;

    @Override
    public String toString() {
        // Produces text like "[Comment #7] track: hello @ " followed by createdAt. Because it
        // reads entity.type, a missing entity shows its type as null.
        return "[Comment #" + id + "] " + (entity == null ? null : entity.type) + ": " + message + " @ " + createdAt;
    }
}
