/*
 * Feeds a sectioned RecyclerView with notification rows, date-band section headers and one footer
 * row. Each replace or append of the dataset goes through the base class first and then rebuilds
 * the section starts from a copy of the items. Read flags are flipped in place on the held items
 * while holding the base class's lock. Merging newer notifications returns a separate list that
 * the caller can hand to updateDataset. Stable ids come from the notification ids, so a row keeps
 * its identity when a merge moves it.
 */
package com.alsatia.encore.ui.update_notifications.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.ui.adapters.sections.AbstractSectionedListAdapter;
import com.alsatia.encore.ui.adapters.sections.Section;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.update_notifications.adapters.viewholders.NotificationViewHolder;
import com.alsatia.encore.ui.update_notifications.adapters.viewholders.UpdatesSectionViewHolder;
import com.alsatia.encore.utils.AppUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Update notifications, newest first, under date sections (today, this week, earlier). The
 * sections are worked out again whenever the dataset is replaced or grows. A player-space footer
 * closes the list.
 */
public class UpdatesAdapter extends AbstractSectionedListAdapter<NotificationPojo, RecyclerViewHolder> {

    public static final int VIEW_TYPE_NOTIFICATION = 0;
    private static final int VIEW_TYPE_FOOTER_PLAYER_SPACE = 0;

    public UpdatesAdapter() {
        super();
    }

    // =============================================================================================
    // Dataset
    // =============================================================================================

    @Override
    public void updateDataset(@NonNull ArrayList<? extends NotificationPojo> dataset) {
        // The base class must take the new items first, because updateSections reads them back
        // through getItemsCopy.
        super.updateDataset(dataset);
        updateSections();
    }

    @Override
    public void addAll(Collection<? extends NotificationPojo> collection) {
        // Same order as updateDataset: the appended items must be in place before the sections are
        // recomputed.
        super.addAll(collection);
        updateSections();
    }

    /**
     * Builds the new dataset for newer notifications: the newer ones first, then the current ones
     * that they do not replace (same id). Safe off the UI thread; the adapter is not changed.
     */
    public ArrayList<NotificationPojo> mergeNewerNotificationsHelper(@NonNull List<NotificationPojo> newer) {
        // Ids of the incoming notifications. Any current item whose id is in this set is dropped
        // below, so the newer copy wins.
        final Set<String> newerIds = new HashSet<>(newer.size());
        for (NotificationPojo pojo : newer) {
            newerIds.add(pojo.id);
        }

        final ArrayList<NotificationPojo> current = getItemsCopy();
        final ArrayList<NotificationPojo> merged = new ArrayList<>(newer.size() + current.size());
        // Example: newer [B, C] and current [A, B] give [B, C, A]. The old B is skipped, and
        // duplicates within newer itself are all kept.
        merged.addAll(newer);
        for (NotificationPojo pojo : current) {
            if (!newerIds.contains(pojo.id)) {
                merged.add(pojo);
            }
        }
        return merged;
    }

    /**
     * Marks the notification with this id read. Returns true when an unread one was found; the
     * caller redraws the rows.
     */
    public boolean markAsRead(String notificationId) {
        boolean changed = false;
        synchronized (getLockObj()) {
            for (NotificationPojo pojo : getItems()) {
                // The loop does not stop at the first match, so every unread item with this id is
                // cleared. Items already read do not set changed.
                if (pojo.unread && AppUtils.equals(notificationId, pojo.id)) {
                    pojo.unread = false;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Marks every notification read; the caller redraws the rows.
     */
    public void markAllAsRead() {
        synchronized (getLockObj()) {
            for (NotificationPojo pojo : getItems()) {
                // Unlike markAsRead, this reports nothing back, so the caller redraws whether or
                // not anything changed.
                pojo.unread = false;
            }
        }
    }

    /**
     * One section per date band that has items, in list order. The items are expected newest first.
     */
    private void updateSections() {
        final Context context = Encore.get().getAppContext();
        // Joda's no-argument DateTime uses the default time zone, so the bands follow the device's
        // local calendar days.
        final DateTime startOfToday = new DateTime().withTimeAtStartOfDay();
        // Six days before today's midnight. If today is the 10th, a notification from the 4th at
        // 08:00 falls in band 1 and one from the 3rd falls in band 2.
        final DateTime startOfWeek = startOfToday.minusDays(6);

        final ArrayList<Section> sections = new ArrayList<>(3);
        // Starting at -1 means the first item always opens a section. An empty dataset yields no
        // sections.
        int lastBand = -1;
        final ArrayList<NotificationPojo> items = getItemsCopy();
        for (int i = 0; i < items.size(); i++) {
            final DateTime latest = new DateTime(items.get(i).latest);
            // "Not before" means at or after the boundary: band 0 is today, 1 is the last six days
            // before today, and 2 is older.
            final int band = !latest.isBefore(startOfToday) ? 0 : (!latest.isBefore(startOfWeek) ? 1 : 2);
            // A section opens only when the band rises. Example: items from today, today, 3 days
            // ago and 20 days ago give sections at positions 0, 2 and 3. An older item followed by
            // a newer one opens nothing for the newer one.
            if (band > lastBand) {
                lastBand = band;
                sections.add(new Section(i, context.getString(getSectionTitleRes(band))));
            }
        }
        setSections(sections);
    }

    /**
     * Maps band 0, 1 and 2 to their title strings. Any other value falls through to the "earlier"
     * title.
     */
    private static int getSectionTitleRes(int band) {
        switch (band) {
            case 0:
                return R.string.updatenotifications_today;
            case 1:
                return R.string.updatenotifications_this_week;
            default:
                return R.string.updatenotifications_earlier;
        }
    }

    // =============================================================================================
    // Content
    // =============================================================================================

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getListItemStableId(int contentPos, int adapterPos) {
        // The id is derived from the notification id rather than the position, which
        // adapterHasStableIds relies on when merges reorder rows.
        return AppUtils.hash(getContentModel(contentPos).id);
    }

    @Override
    protected int getListItemViewType(int position) {
        // Every list row uses the single notification layout, whatever its position.
        return VIEW_TYPE_NOTIFICATION;
    }

    @Override
    public RecyclerViewHolder generateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new UpdatesSectionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_updates_section_title, parent, false), viewType);
    }

    @Override
    public void onBindSectionHeaderItemViewHolder(Object section, RecyclerViewHolder holder, int contentPosition) {
        // The section object is passed to the holder unchanged; the header view holder does the
        // binding.
        holder.bind(section);
    }

    @Override
    public RecyclerViewHolder generateListItemViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_notification_item, parent, false), viewType);
    }

    @Override
    public void onBindListItemViewHolder(Object listItem, RecyclerViewHolder holder, int sectionedPosition) {
        holder.bind(listItem);
    }

    // =============================================================================================
    // Footer
    // =============================================================================================

    @Override
    public int getFooterItemCount() {
        // The footer row is always present, even when there are no notifications.
        return 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        return VIEW_TYPE_FOOTER_PLAYER_SPACE;
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);
    }
}
