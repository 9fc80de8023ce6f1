// Stand-in for DBFlow 2.x (not served by any registry): the models a ProcessModelTransaction works through, and its info.
package com.raizlabs.android.dbflow.runtime.transaction.process;

import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProcessModelInfo<ModelClass extends Model> {

    final List<ModelClass> mModels;

    DBTransactionInfo mInfo;

    private ProcessModelInfo(Collection<? extends ModelClass> models) {
        mModels = new ArrayList<>(models);
    }

    /**
     * Takes a copy of the collection as it is now.
     */
    public static <ModelClass extends Model> ProcessModelInfo<ModelClass> withModels(Collection<? extends ModelClass> models) {
        return new ProcessModelInfo<>(models);
    }

    public ProcessModelInfo<ModelClass> info(DBTransactionInfo info) {
        mInfo = info;
        return this;
    }
}
