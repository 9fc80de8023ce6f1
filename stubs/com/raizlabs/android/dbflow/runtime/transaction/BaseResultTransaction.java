// Stand-in for DBFlow 2.x (not served by any registry): a transaction that reports its result to a TransactionListener.
package com.raizlabs.android.dbflow.runtime.transaction;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;

public abstract class BaseResultTransaction<ResultClass> extends BaseTransaction<ResultClass> {

    private final TransactionListener<ResultClass> mTransactionListener;

    public BaseResultTransaction(DBTransactionInfo transactionInfo, TransactionListener<ResultClass> transactionListener) {
        super(transactionInfo);
        mTransactionListener = transactionListener;
    }

    @Override
    public boolean onReady() {
        return mTransactionListener == null || mTransactionListener.onReady(this);
    }

    @Override
    public boolean hasResult(ResultClass result) {
        return mTransactionListener != null && mTransactionListener.hasResult(this, result);
    }

    @Override
    public void onPostExecute(ResultClass result) {
        mTransactionListener.onResultReceived(result);
    }
}
