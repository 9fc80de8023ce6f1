/*
 * A persistence strategy that stores nothing: every dataset update is dropped and every page
 * lookup yields an empty list.
 */
package com.alsatia.android.encoreui.data_sources.persistence;

import android.support.annotation.NonNull;

import com.alsatia.android.encoreui.data_sources.interfaces.PersistenceStrategy;

import java.util.ArrayList;

public class NoPersistence<ContentType> implements PersistenceStrategy<ContentType> {
    @Override
    @NonNull
    public ArrayList<ContentType> obtainFromPersistence(int sort) {
        // A new empty list on each call, never null, whatever the argument, so callers always get
        // zero cached items.
        return new ArrayList<>(0);
    }

    @Override
    public void onDatasetUpdate(ArrayList<ContentType> newDataset, long modifiedAt) {}

    @Override
    public boolean hasPersistence() {
        return false;
    }
}
