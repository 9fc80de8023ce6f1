/*
 * Opens DetailModalActivity with the inter-activity info, item type, item and id, so the modal
 * gets the same type that chose the loading path in the base class.
 */
package com.alsatia.encore.ui.loaders;

import android.content.Intent;
import android.os.Parcelable;

import com.alsatia.encore.ui.modals.activities.DetailModalActivity;
import com.alsatia.encore.utils.pojo.InterActivityInfo;

public class ModalsLoaderActivity extends AbsLoaderActivity {
    @Override
    protected Intent getTargetIntent(int type, String id, Parcelable item, InterActivityInfo info) {
        return new Intent(this, DetailModalActivity.class)
                .putExtra(DetailModalActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, info)
                .putExtra(DetailModalActivity.EXTRA_KEY_ITEM_TYPE, type)
                .putExtra(DetailModalActivity.EXTRA_KEY_ITEM, item)
                .putExtra(DetailModalActivity.EXTRA_KEY_ITEM_ID, id);
    }
}
