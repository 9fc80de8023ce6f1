// Stand-in for DBFlow 2.x (not served by any registry): a read-only List over the rows of a FlowCursorList.
package com.raizlabs.android.dbflow.list;

import com.raizlabs.android.dbflow.structure.Model;

import java.util.AbstractList;

public class FlowTableList<ModelClass extends Model> extends AbstractList<ModelClass> {

    private final FlowCursorList<ModelClass> mCursorList;

    public FlowTableList(FlowCursorList<ModelClass> cursorList) {
        mCursorList = cursorList;
    }

    @Override
    public ModelClass get(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size());
        }
        return mCursorList.getItem(index);
    }

    @Override
    public int size() {
        return mCursorList.getCount();
    }
}
