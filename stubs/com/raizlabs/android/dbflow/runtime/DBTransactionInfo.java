// Stand-in for DBFlow 2.x (not served by any registry): the name and queue priority of a transaction.
package com.raizlabs.android.dbflow.runtime;

public class DBTransactionInfo {

    private final String mName;

    private final int mPriority;

    private DBTransactionInfo(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    /**
     * @param priority one of BaseTransaction.PRIORITY_*; higher runs first
     */
    public static DBTransactionInfo create(String name, int priority) {
        return new DBTransactionInfo(name, priority);
    }

    public String getName() {
        return mName;
    }

    public int getPriority() {
        return mPriority;
    }
}
