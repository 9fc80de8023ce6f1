/*
 * Contract for objects that expose the texts a filter can match against.
 */
package com.alsatia.android.sdk.utils;

public interface Filterable {
    String[] getFilterableTexts();
}
