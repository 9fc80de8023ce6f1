/*
 * Map from string keys to ordered, duplicate-free Long sets; the constructor copies entries but
 * shares the sets.
 */
package com.alsatia.android.sdk.rest.requests;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class PlayCounterBody extends HashMap<String, LinkedHashSet<Long>> {
    public PlayCounterBody(Map<String, LinkedHashSet<Long>> data) {
        super(data);
    }
}
