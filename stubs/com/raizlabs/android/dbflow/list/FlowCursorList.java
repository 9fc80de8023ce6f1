// Stand-in for DBFlow 2.x (not served by any registry): the rows of a query read through one open cursor;
// each row is turned into a model when first asked for and kept in a cache of cacheSize models.
package com.raizlabs.android.dbflow.list;

import android.database.Cursor;
import android.util.LruCache;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.ModelQueriable;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class FlowCursorList<ModelClass extends Model> {

    private final ModelAdapter<ModelClass> mAdapter;

    private final Cursor mCursor;

    private final LruCache<Integer, ModelClass> mCache;

    /**
     * The rows of the table that match all the conditions.
     */
    public FlowCursorList(int cacheSize, Class<ModelClass> table, Condition... conditions) {
        this(cacheSize, new Select().from(table).where(conditions));
    }

    public FlowCursorList(int cacheSize, ModelQueriable<ModelClass> query) {
        mAdapter = FlowManager.getModelAdapter(query.getTable());
        mCursor = query.query();
        mCache = new LruCache<>(Math.max(1, cacheSize));
    }

    public synchronized ModelClass getItem(int position) {
        ModelClass model = mCache.get(position);
        if (model == null && mCursor.moveToPosition(position)) {
            model = mAdapter.newInstance();
            mAdapter.loadFromCursor(mCursor, model);
            mCache.put(position, model);
        }
        return model;
    }

    public int getCount() {
        return mCursor.getCount();
    }

    public List<ModelClass> getAll() {
        List<ModelClass> models = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            models.add(getItem(i));
        }
        return models;
    }
}
