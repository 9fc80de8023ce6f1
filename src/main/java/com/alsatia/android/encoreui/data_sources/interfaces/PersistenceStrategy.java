package com.alsatia.android.encoreui.data_sources.interfaces;

import android.support.annotation.Nullable;

import java.util.ArrayList;

public interface PersistenceStrategy<ContentType> {

    /**
     * May return null, so callers must handle a page with nothing stored.
     */
    @Nullable
    ArrayList<ContentType> obtainFromPersistence(int pageNumber);

    void onDatasetUpdate(ArrayList<ContentType> dataset, long modifiedAt);

    /** Return true if you can ensure that {@link #obtainFromPersistence(int)} will return
     * something else than <code>null</code> for any pageNumber.
     * */
    @Deprecated
    boolean hasPersistence();
}
