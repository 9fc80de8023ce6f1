// Stand-in for DBFlow 2.x (not served by any registry): a row object that can store and remove itself.
package com.raizlabs.android.dbflow.structure;

public interface Model {

    /**
     * Inserts the row, or updates it when its primary key is already stored. With async true the
     * work is queued on the TransactionManager.
     */
    void save(boolean async);

    void delete(boolean async);
}
