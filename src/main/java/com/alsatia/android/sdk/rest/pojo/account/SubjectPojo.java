/*
 * Holds a subject's id, subscription, pictures and name, exposed through getters.
 */
package com.alsatia.android.sdk.rest.pojo.account;

import com.alsatia.android.sdk.rest.pojo.PicturePojo;

public class SubjectPojo {

    String id;
    String subscription;
    PicturePojo[] picture;
    String name;

    public SubjectPojo() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PicturePojo[] getPicture() {
        return picture;
    }

    public String getSubscription() {
        return subscription;
    }

    @Override
    public String toString() {
        // Reports only whether picture is non-null, not what it contains, so an empty array still
        // prints true; subscription is left out.
        return "[Subject" +
                "] id: " + id +
                ", name: " + name +
                ", has pic? " + (picture != null) ;
    }
}
