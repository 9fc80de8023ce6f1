/*
 * Receives a DataObservable's notifications: onUpdate gets the data, which is null when the
 * no-argument notifyUpdate is used, and onError gets only the observable.
 */
package com.alsatia.android.encoreui.data_sources.observers;

import java.util.ArrayList;

public interface DataObserver<DataType> {
    public void onUpdate(DataObservable<DataType> observable, ArrayList<DataType> data);
    public void onError(DataObservable<DataType> observable);
}
