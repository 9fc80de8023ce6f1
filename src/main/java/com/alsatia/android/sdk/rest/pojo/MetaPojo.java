/*
 * Holds response metadata fields with getters; getModifiedAt turns the ISO 8601 text in modifiedAt
 * into milliseconds.
 */
package com.alsatia.android.sdk.rest.pojo;

import com.alsatia.android.sdk.utils.DateUtils;

public class MetaPojo
{
    long dbv;
    String modifiedAt;
    String checkpoint;
    int total;

    public int getTotal()
    {
        return total;
    }

    public long getDbv()
    {
        return dbv;
    }

    public long getModifiedAt()
    {
        // A missing modifiedAt yields 0 instead of being parsed.
        return modifiedAt == null ? 0 : DateUtils.getDateFromIso8601(modifiedAt).getMillis();
    }

    public String getCheckpoint()
    {
        return checkpoint;
    }
}
