/*
 * Pairs a string id with a details value whose type the caller picks.
 */
package com.alsatia.android.sdk.rest.pojo.lists;

public class IdDetails<T> {

    public String id;

    public T details;
}
