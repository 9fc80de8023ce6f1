package com.alsatia.android.sdk.rest.responses;

import com.alsatia.android.sdk.rest.pojo.MetaPojo;

import java.util.ArrayList;

/**
 * Class that handles the generic responses that use "meta" and "items" as entry points
 * for the JSON response, so the same class can be reused for any item POJO type.
 *
 * @param <ItemType> POJO that represents each item of the list.
 */
public class ListItemsResponse<ItemType> {
    public MetaPojo meta;
    public ArrayList<ItemType> items;

    public MetaPojo getMeta() {
        return meta;
    }

    public ArrayList<ItemType> getItems() {
        return items;
    }
}
