// Stand-in for DBFlow 2.x (not served by any registry): passes each model of a ProcessModelInfo to processModel,
// all inside one SQLite transaction of the models' database; a failure rolls the whole batch back.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.List;

public abstract class ProcessModelTransaction<ModelClass extends Model> extends BaseTransaction<List<ModelClass>> {

    private final List<ModelClass> mModels;

    public ProcessModelTransaction(ProcessModelInfo<ModelClass> processModelInfo) {
        super(processModelInfo.mInfo);
        mModels = processModelInfo.mModels;
    }

    @Override
    public List<ModelClass> onExecute() {
        if (!mModels.isEmpty()) {
            SQLiteDatabase db = FlowManager.getDatabaseForTable(mModels.get(0).getClass()).getWritableDatabase();
            db.beginTransaction();
            try {
                for (ModelClass model : mModels) {
                    processModel(model);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return mModels;
    }

    public abstract void processModel(ModelClass model);
}
