// Stand-in for DBFlow 2.x (not served by any registry): follows a BaseResultTransaction. onReady and hasResult
// are asked on the transaction thread; onResultReceived runs on the main thread, only when hasResult said true.
package com.raizlabs.android.dbflow.runtime.transaction;

public interface TransactionListener<ResultClass> {

    void onResultReceived(ResultClass result);

    /**
     * False skips the transaction.
     */
    boolean onReady(BaseTransaction<ResultClass> transaction);

    boolean hasResult(BaseTransaction<ResultClass> transaction, ResultClass result);
}
