// Stand-in for DBFlow 2.x (not served by any registry): a TransactionListener that runs every transaction and
// passes on any non-null result; subclasses override what they need.
package com.raizlabs.android.dbflow.runtime.transaction;

public abstract class TransactionListenerAdapter<ResultClass> implements TransactionListener<ResultClass> {

    @Override
    public void onResultReceived(ResultClass result) {
    }

    @Override
    public boolean onReady(BaseTransaction<ResultClass> transaction) {
        return true;
    }

    @Override
    public boolean hasResult(BaseTransaction<ResultClass> transaction, ResultClass result) {
        return result != null;
    }
}
