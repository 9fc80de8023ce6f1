/*
 * Same meta-plus-items shape as the follows list response, but its metadata is a SocialMetaPojo.
 */
package com.alsatia.android.sdk.rest.responses;

import com.alsatia.android.sdk.rest.pojo.social.SocialMetaPojo;

import java.util.ArrayList;

public class SocialListItemsResponse<ItemType> {
    SocialMetaPojo meta;
    ArrayList<ItemType> items;

    public SocialMetaPojo getMeta() {
        return meta;
    }
    public ArrayList<ItemType> getItems() {
        return items;
    }
}
