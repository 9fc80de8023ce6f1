package com.alsatia.android.sdk.rest.pojo.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that encompasses the List of IDs contract. A List of String IDs is sent
 * under the "ids" field.
 *
 * Access to contained property via {@link IdsListPojo#getIds()}} method.
 */
public class IdsListPojo {
    /** List of String IDs */
    List<String> ids;

    /**
     * Constructor where you pass the final list of IDs
     *
     * @param newIds List of IDs
     */
    public IdsListPojo(List<String> newIds) {
        ids = newIds;
    }

    /**
     * The Convenience Constructor where you don't have the List of IDs; just one
     * element is added
     *
     * @param oneElement Single String ID for this list
     */
    public IdsListPojo(String oneElement) {
        ids = new ArrayList<>(1);
        ids.add(oneElement);
    }

    /**
     * Return the number of values inside the List of IDs
     *
     * @return Size of {@link #ids} list
     */
    public int getIdsCount() {
        return (ids != null ? ids.size() : 0);
    }

    /**
     * Return the List of IDs Objects (String type at the moment)
     *
     * @return {@link #ids} object
     */
    public List<String> getIds() {
        return ids;
    }

    @Override
    public String toString() {
        // Render the content, if possible
        return (ids != null ? Arrays.toString(ids.toArray()) : "[]");
    }
}
