/*
 * Plain holder of an id, a type and a subscription string, with no behaviour.
 */
package com.alsatia.android.sdk.rest.pojo;

public class IdentityPojo
{
    public String id;
    public String type;
    public String subscription;
}
