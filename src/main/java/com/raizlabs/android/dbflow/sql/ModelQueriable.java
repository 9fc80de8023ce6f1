/*
 * Declares typed queries on top of Queriable's raw Cursor access: the table class, plus results as
 * a list, a cursor-backed list, a table list or a single model.
 */
package com.raizlabs.android.dbflow.sql;

import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.list.FlowTableList;
import com.raizlabs.android.dbflow.structure.Model;

import java.util.List;

public interface ModelQueriable<ModelClass extends Model>
        extends Queriable {

    Class<ModelClass> getTable();

    List<ModelClass> queryList();

    FlowCursorList<ModelClass> queryCursorList();

    FlowTableList<ModelClass> queryTableList();

    ModelClass querySingle();
}
