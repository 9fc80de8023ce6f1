/*
 * Holds an id, a subscription string and an IdentityPojo, with no logic of its own.
 */
package com.alsatia.android.sdk.rest.pojo;

public class WhoIsPojo {

    public String id;
    public String subscription;
    public IdentityPojo identity;

    public WhoIsPojo() {}
}
