// Stand-in for DBFlow 2.x (not served by any registry): one background thread runs the queued transactions,
// highest priority first and in order of arrival within a priority; results reach the main thread.
package com.raizlabs.android.dbflow.runtime;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelTransaction;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class TransactionManager {

    private static final String TAG = "TransactionManager";

    private static TransactionManager sInstance;

    private final PriorityBlockingQueue<Queued> mQueue = new PriorityBlockingQueue<>();

    private final AtomicLong mArrivals = new AtomicLong();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private TransactionManager() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        execute(mQueue.take().transaction);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "DBFlow Transaction Queue");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized TransactionManager getInstance() {
        if (sInstance == null) {
            sInstance = new TransactionManager();
        }
        return sInstance;
    }

    public void addTransaction(BaseTransaction<?> transaction) {
        mQueue.add(new Queued(transaction, mArrivals.getAndIncrement()));
    }

    public <ModelClass extends Model> void save(ProcessModelInfo<ModelClass> processModelInfo) {
        addTransaction(new ProcessModelTransaction<ModelClass>(processModelInfo) {
            @Override
            public void processModel(ModelClass model) {
                model.save(false);
            }
        });
    }

    public <ModelClass extends Model> void delete(ProcessModelInfo<ModelClass> processModelInfo) {
        addTransaction(new ProcessModelTransaction<ModelClass>(processModelInfo) {
            @Override
            public void processModel(ModelClass model) {
                model.delete(false);
            }
        });
    }

    /**
     * Empties the table.
     */
    public void delete(DBTransactionInfo transactionInfo, final Class<? extends Model> table) {
        addTransaction(new BaseTransaction<Object>(transactionInfo) {
            @Override
            public Object onExecute() {
                Delete.tables(table);
                return null;
            }
        });
    }

    /**
     * onReady, onExecute and hasResult run on this thread, onPostExecute on the main thread. A
     * failing transaction is logged and the queue goes on.
     */
    private <ResultClass> void execute(final BaseTransaction<ResultClass> transaction) {
        try {
            if (transaction.onReady()) {
                final ResultClass result = transaction.onExecute();
                if (transaction.hasResult(result)) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            transaction.onPostExecute(result);
                        }
                    });
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Transaction " + transaction.getName() + " failed", e);
        }
    }

    private static final class Queued implements Comparable<Queued> {
        final BaseTransaction<?> transaction;
        final long arrival;

        Queued(BaseTransaction<?> transaction, long arrival) {
            this.transaction = transaction;
            this.arrival = arrival;
        }

        @Override
        public int compareTo(Queued other) {
            int byPriority = Integer.compare(other.transaction.getPriority(), transaction.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(arrival, other.arrival);
        }
    }
}
