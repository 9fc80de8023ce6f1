package com.alsatia.android.encoreui.data_sources.observers;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps observers in insertion order with no duplicates. Registering and removing lock on this
 * instance.
 */
public class DataObservable<ContentType> {

    List<DataObserver<ContentType>> observers = new ArrayList<>();

    /**
     * Adds an observer to the set of observers this object has; no action is
     * taken if this observer is already in the set.  If it isn't already
     * there, it will be added after any other observers.
     *
     * @param observer the observer to add.
     * @throws NullPointerException if the parameter <tt>observer</tt> is null.
     */
    public void addObserver(DataObserver<ContentType> observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        // Null is rejected before the lock is taken. The contains check and the add share one
        // lock, so two concurrent adds of the same observer store it once.
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * Returns the number of observers registered to this DataObservable.
     *
     * @return the number of observers.
     */
    public int countObservers() {
        return observers.size();
    }

    /**
     * Removes an observer from the set of observers of this object.
     * Passing <code>null</code> won't do anything.
     *
     * @param observer the observer to remove.
     */
    public synchronized void deleteObserver(DataObserver<ContentType> observer) {
        observers.remove(observer);
    }

    /**
     * Removes all observers from the set of observers of this object.
     * Does not notify observers.
     */
    public synchronized void deleteObservers() {
        observers.clear();
    }

    /**
     * Observers receive null data here and must accept a null list.
     */
    public void notifyUpdate () {
        notifyUpdate(null);
    }

    public void notifyUpdate(ArrayList<ContentType> data) {

        DataObserver<ContentType>[] arrLocal;

        // Copy under the lock, then call observers outside it. An observer can then add or remove
        // observers during its callback without a ConcurrentModificationException, and no lock is
        // held while it runs.
        synchronized (this) {
            arrLocal = new DataObserver[observers.size()];
            observers.toArray(arrLocal);
        }

        for (DataObserver<ContentType> observer : arrLocal) {
            observer.onUpdate(this, data);
        }
    }

    public void notifyError() {

        DataObserver<ContentType>[] arrLocal;

        // Same snapshot as notifyUpdate. Observers added or removed during delivery take effect on
        // the next notification.
        synchronized (this) {
            arrLocal = new DataObserver[observers.size()];
            observers.toArray(arrLocal);
        }

        for (DataObserver<ContentType> observer : arrLocal) {
            observer.onError(this);
        }
    }
}
