/*
 * Builds the popup menu entries used for media options and assembles the default list of them.
 * Each EncoreMenuItem gets a numeric id with a label and icon from the app's resources, read
 * through Encore.get(). getDefaultOptionsFor picks which entries apply to a media item and then
 * appends any extras the caller passes.
 */
package com.alsatia.encore.utils;

import android.support.annotation.Nullable;

import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.ui.options.OfflineMenuItem;
import com.alsatia.encore.ui.options.SyncMenuItem;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuUtils {

    /**
     * The first argument is the item id; the ids used here are 1, 3, 4, 10 and 11, one per kind of
     * entry, so they tell the entries apart.
     */
    public static EncoreMenuItem getRefreshItem() {
        return new EncoreMenuItem(1
                , Encore.get().getAppContext().getString(R.string.common_common_refresh), R.drawable.ic_actionbar_refresh);
    }

    public static EncoreMenuItem getAddToItem() {
        return new EncoreMenuItem(3
                , Encore.get().getAppContext().getString(R.string.fans_collection_add_to), R.drawable.ic_options_add);
    }

    public static EncoreMenuItem getShareItem() {
        return new EncoreMenuItem(11
                , Encore.get().getAppContext().getString(R.string.common_common_share), R.drawable.ic_options_share);
    }

    public static EncoreMenuItem getRemoveFromCollectionItem() {
        return new EncoreMenuItem(10
                , Encore.get().getAppContext().getString(R.string.fans_collection_remove_from_collection), R.drawable.ic_options_remove);
    }

    /**
     * playlistName fills the format argument of the localized "remove from" string.
     */
    public static EncoreMenuItem getRemoveFromItem(String playlistName) {
        return new EncoreMenuItem(4
                , Encore.get().getAppContext().getString(R.string.fans_collection_remove_from, playlistName), R.drawable.ic_options_removepl);
    }

	/**
	 * The offline state is looked up from PersistenceManager when this is called and passed to the
	 * new item.
	 */
	public static OfflineMenuItem getOfflineActionItem(PlayablePojo playable) {
        return new OfflineMenuItem(PersistenceManager.getInstance().getPlayableOfflineState(playable));
    }

    public static SyncMenuItem getSyncActionItem(SyncManager.SyncState syncState) {
        return new SyncMenuItem(syncState);
    }

    /**
     * Passing null for isCollectionItem makes the full overload work out collection membership
     * itself.
     */
    public static EncoreMenuItem[] getDefaultOptionsFor(AlsatiaMedia item, EncoreMenuItem ... additional) {
        return getDefaultOptionsFor(item, null, additional);
    }

    /***
     * @param isCollectionItem - semi-optional: set to null to resolve it yourself.
     */
    public static EncoreMenuItem[] getDefaultOptionsFor(AlsatiaMedia item, @Nullable Boolean isCollectionItem, EncoreMenuItem ... additional) {

        // An explicit Boolean wins; only null triggers the FansSdkHelper lookup.
        boolean isCollection = isCollectionItem != null ? isCollectionItem : FansSdkHelper.AlsatiaMedia.isCollectionItem(item);
        boolean isSociableItem = FansSdkHelper.Social.isSociable(item);

        // Order is share (only if sociable), add-to, remove-from-collection (only if in a
        // collection), then the extras. Example: a sociable item outside any collection with one
        // extra gives [share, addTo, extra].
        List<EncoreMenuItem> items = new ArrayList<>(3);
        if (isSociableItem) {
            items.add(MenuUtils.getShareItem());
        }
        items.add(MenuUtils.getAddToItem());
        if (isCollection) {
            items.add(MenuUtils.getRemoveFromCollectionItem());
        }
        // The varargs array is null only when a caller passes null explicitly; this check keeps
        // that case from throwing.
        if (additional != null) {
            Collections.addAll(items, additional);
        }

        return items.toArray(new EncoreMenuItem[items.size()]);
    }

}
