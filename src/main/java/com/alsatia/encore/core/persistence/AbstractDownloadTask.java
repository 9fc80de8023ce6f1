/*
 * Base for download tasks: it keeps the cancel flag and bases equality and the debug text on the
 * id, url and path that subclasses supply.
 */
package com.alsatia.encore.core.persistence;

import android.text.TextUtils;

public abstract class AbstractDownloadTask implements DownloadTask {

    boolean mIsCanceled = false;

    @Override
    public boolean isCanceled() {
        return mIsCanceled;
    }

    @Override
    public void cancel() {
        this.mIsCanceled = true;
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " : " + getDownloadId() + "] " +
                "\nCanceled: " + mIsCanceled +
                "\nUrl: " + getDownloadUrl() +
                "\nDestination path:" + getDestinationFilePath();
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        // Tasks are equal when their download ids match by TextUtils.equals, regardless of url,
        // path or cancel state.
        if (o != null && o instanceof AbstractDownloadTask) {
            AbstractDownloadTask d = (AbstractDownloadTask)o;
            equal = TextUtils.equals(d.getDownloadId(), this.getDownloadId());
        }
        return equal;
    }
}
