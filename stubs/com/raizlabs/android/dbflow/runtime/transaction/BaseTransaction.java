// Stand-in for DBFlow 2.x (not served by any registry): a unit of database work run by the TransactionManager.
package com.raizlabs.android.dbflow.runtime.transaction;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;

public abstract class BaseTransaction<ResultClass> {

    public static final int PRIORITY_NORMAL = 1;

    /**
     * For work the user waits on; runs before queued normal work.
     */
    public static final int PRIORITY_UI = 5;

    private final DBTransactionInfo mTransactionInfo;

    public BaseTransaction(DBTransactionInfo transactionInfo) {
        mTransactionInfo = transactionInfo;
    }

    public int getPriority() {
        return mTransactionInfo.getPriority();
    }

    public String getName() {
        return mTransactionInfo.getName();
    }

    /**
     * False skips the transaction.
     */
    public boolean onReady() {
        return true;
    }

    public abstract ResultClass onExecute();

    /**
     * True hands the result to onPostExecute on the main thread.
     */
    public boolean hasResult(ResultClass result) {
        return result != null;
    }

    public void onPostExecute(ResultClass result) {
    }
}
