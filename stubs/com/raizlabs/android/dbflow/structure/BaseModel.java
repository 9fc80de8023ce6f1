// Stand-in for DBFlow 2.x (not served by any registry): a Model that saves and deletes itself through its table's ModelAdapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;

import java.util.Collections;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseModel implements Model {

    @Override
    public void save(boolean async) {
        if (async) {
            TransactionManager.getInstance().save(queued("save"));
        } else {
            ModelAdapter adapter = FlowManager.getModelAdapter(getClass());
            adapter.save(this);
        }
    }

    @Override
    public void delete(boolean async) {
        if (async) {
            TransactionManager.getInstance().delete(queued("delete"));
        } else {
            ModelAdapter adapter = FlowManager.getModelAdapter(getClass());
            adapter.delete(this);
        }
    }

    public boolean exists() {
        ModelAdapter adapter = FlowManager.getModelAdapter(getClass());
        return adapter.exists(this);
    }

    private ProcessModelInfo<BaseModel> queued(String name) {
        return ProcessModelInfo.withModels(Collections.singletonList(this))
                .info(DBTransactionInfo.create(name, BaseTransaction.PRIORITY_NORMAL));
    }
}
