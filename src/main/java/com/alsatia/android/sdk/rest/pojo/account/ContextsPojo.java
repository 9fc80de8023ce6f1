/*
 * Holds a default context id and the list of all contexts.
 */
package com.alsatia.android.sdk.rest.pojo.account;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContextsPojo {

    /**
     * The JSON key "default" is a Java keyword and cannot be a field name, so Gson maps it onto
     * defaultId.
     */
    @SerializedName("default") String defaultId;
    ArrayList<ContextPojo> all;

    public ContextsPojo() {
    }

    public String getDefaultId() {
        return defaultId;
    }

    public ArrayList<ContextPojo> getAll() {
        return all;
    }
}
