/*
 * Generic list response pairing FollowsMetaPojo metadata with items of any type; neither field has
 * a setter.
 */
package com.alsatia.android.sdk.rest.responses;

import com.alsatia.android.sdk.rest.pojo.social.FollowsMetaPojo;

import java.util.ArrayList;

public class FollowsListItemsResponse<ItemType> {
    FollowsMetaPojo meta;
    ArrayList<ItemType> items;

    public FollowsMetaPojo getMeta() {
        return meta;
    }

    public ArrayList<ItemType> getItems() {
        return items;
    }
}
