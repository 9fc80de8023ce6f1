package com.alsatia.android.sdk.rest.pojo.utils;

/**
 * Class that encompasses the List of entries contract. A List of String IDs is sent
 * under the "entries" field.
 *
 * Access to contained property via {@link EntriesListPojo#getIds()}} method.
 *
 */
public class EntriesListPojo {

    /** List of String IDs */
    String[] entries;
    
    /**
     * Constructor where you set the list of all entries directly
     * @param ids Array of Entries IDs
     */
    public EntriesListPojo(String[] ids) {
        entries = ids;
    }
    /**
     * Constructor where you set only one Entry
     * @param id One ID value
     */
    public EntriesListPojo(String id) {
        entries = new String[] { id };
    }

    /**
     * Access the underlying web service entries value
     *
     * @return {@link #entries} value
     */
    public String[] getIds() {
        return entries;
    }
}
