package com.alsatia.encore.ui.adapters.sections;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.ui.adapters.AbstractListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Interleaves section header rows with the dataset items. A "sectioned position" counts header
 * rows. A plain position indexes only the dataset.
 */
@SuppressWarnings("unused")
public abstract class AbstractSectionedListAdapter<ContentType, ViewHolderType extends RecyclerViewHolder> extends AbstractListAdapter<ContentType,ViewHolderType> {

    public static final int SECTION_HEADER_VIEW_TYPE = 999;

    private SparseArray<Section> mSections = new SparseArray<>();

    public AbstractSectionedListAdapter(){
        super();
    }

    /**
     * Initializes the adapter with the given items.
     *
     * @param dataset - the items of this adapter.
     */
    public AbstractSectionedListAdapter(@NotNull ArrayList<ContentType> dataset){
        super(dataset);
    }

    public AbstractSectionedListAdapter(int sortBy, Comparator<ContentType> customComparator){
        super(sortBy, customComparator);
    }

    public AbstractSectionedListAdapter(@NotNull ArrayList<ContentType> dataset,
                                        int sortBy, Comparator<ContentType> customComparator){
        super(dataset, sortBy, customComparator);
    }


    public SparseArray<Section> getSections() {
        return mSections;
    }

    /**
     * A null list just clears all sections. The caller's list is sorted in place.
     */
    public void setSections(List<Section> sections) {
        mSections.clear();
        if(sections != null){
            // Sections must be in ascending firstPosition order, because each header's offset
            // counts only the headers before it.
            Collections.sort(sections, new Comparator<Section>() {
                @Override
                public int compare(Section o, Section o1) {
                    return (o.firstPosition == o1.firstPosition)
                            ? 0
                            : (o.firstPosition < o1.firstPosition ? -1 : 1);
                }
            });

            int offset = 0; // offset positions for the headers we've added
            for (Section section : sections) {
                // Each earlier header pushes this one down a row. For example, sections at
                // firstPosition 0 and 3 land at sectioned positions 0 and 4.
                section.sectionedPosition = section.firstPosition + offset;
                mSections.append(section.sectionedPosition, section);
                offset++;
            }
        }

        notifyDataSetChanged();
    }

    public boolean isSectionHeader(int position) {
        return mSections.get(position) != null;
    }

    /**
     * Adds one for every header whose firstPosition is at or before position. This relies on
     * SparseArray keeping keys ascending. With sections at 0 and 3, plain position 3 maps to 3 + 2
     * = 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Header rows have no dataset item, so they map to -1. Otherwise subtracts one per header at
     * or before the row. With headers at 0 and 4, sectioned position 5 maps to 5 - 2 = 3.
     */
    protected int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeader(sectionedPosition)) {
            return -1;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    @Nullable
    public ContentType getContentModel(int sectionedPosition) {
        // Without sections, both kinds of position are the same. Header rows give null.
        return mSections.size() > 0 ?
                (sectionedPositionToPosition(sectionedPosition) < 0 ? null : super.getContentModel(sectionedPositionToPosition(sectionedPosition))):
                (super.getContentModel(sectionedPosition));
    }

    /**
     * To get a song that belongs to this adapter, while ignoring section headers, use this method.
     *
     * @param nonSectionedPosition the non-sectioned position of the element to be fetched.
     * @return a ContentType which represents a content item of a section.
     */
    public ContentType getContentOnlyModel(int nonSectionedPosition){
        return super.getContentModel(nonSectionedPosition);
    }

    @Override
    public int getContentItemCount() {
        // An empty dataset shows no header rows, even when sections are set.
        return super.getContentItemCount() > 0 ?
                super.getContentItemCount() + mSections.size() :
                (0);
    }

    @Override
    protected final long getContentItemStableId(int realPosition, int sectionedPosition) {
        // Header ids count down from Integer.MAX_VALUE by header index, so each header gets its
        // own id. Content ids from getListItemStableId should stay out of that range.
        return isSectionHeader(realPosition)?
                Integer.MAX_VALUE - mSections.indexOfKey(realPosition) :
                getListItemStableId(realPosition, sectionedPosition);
    }

    @Override
    protected final int getContentItemViewType(int position) {
        return isSectionHeader(position)?
                getSectionHeaderViewType(position):
                getListItemViewType(position);
    }


    @Override
    public final ViewHolderType generateContentViewHolder(ViewGroup parent, int viewType) {
        return isSectionHeaderViewType(viewType)?
                generateSectionHeaderViewHolder(parent, viewType):
                generateListItemViewHolder(parent, viewType);
    }

    @Override
    public int indexOf(ContentType searchedItem) {
        return positionToSectionedPosition(super.indexOf(searchedItem));
    }

    @NonNull
    @Override
    public List<Integer> indexesOf(ContentType searchedItem) {
        List<Integer> matchedIndexes = new ArrayList<>();
        if (searchedItem != null) {
            ArrayList<ContentType> items = getItemsCopy();

            for (int i = 0, len = items.size(); i < len; ++i) {
                ContentType item = items.get(i);

                // Only PlayablePojo items can match. Every other item is skipped.
                if (!(item instanceof PlayablePojo)) {
                    continue;
                }

                if (searchedItem.equals(item)) {
                    // i is a plain position in the copy, so it is converted before being returned.
                    matchedIndexes.add(positionToSectionedPosition(i));
                }
            }
        }
        return matchedIndexes;
    }

    @Override
    public final void onBindContentItemViewHolder(ContentType content, ViewHolderType holder, int sectionedPosition) {
        if (isSectionHeader(sectionedPosition)) {
            // A header row binds the Section stored at that position and ignores the content
            // argument. Content rows are fetched again through getContentModel.
            onBindSectionHeaderItemViewHolder(mSections.get(sectionedPosition), holder, sectionedPosition);
            return;
        }

        onBindListItemViewHolder(
                getContentModel(sectionedPosition),
                holder,
                sectionedPosition
        );
    }

    /**
     * Callers pass plain dataset positions. These overrides translate them to sectioned positions
     * before notifying.
     */
    @Override
    public void notifyContentItemChanged(int position) {
        super.notifyContentItemChanged(positionToSectionedPosition(position));
    }

    @Override
    public void notifyContentItemInserted(int position) {
        super.notifyContentItemInserted(positionToSectionedPosition(position));
    }

    @Override
    public void notifyContentItemMoved(int fromPosition, int toPosition) {
        super.notifyContentItemMoved(positionToSectionedPosition(fromPosition), positionToSectionedPosition(toPosition));
    }

    @Override
    public void notifyContentItemRangeChanged(int positionStart, int itemCount) {
        super.notifyContentItemRangeChanged(positionToSectionedPosition(positionStart), itemCount);
    }

    @Override
    public void notifyContentItemRangeInserted(int positionStart, int itemCount) {
        super.notifyContentItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
    }

    @Override
    public void notifyContentItemRangeRemoved(int positionStart, int itemCount) {
        super.notifyContentItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
    }

    @Override
    public void notifyContentItemRemoved(int position) {
        super.notifyContentItemRemoved(positionToSectionedPosition(position));
    }

    //-- ABSTRACTS --//
    //------------------------------------------//

    protected boolean isSectionHeaderViewType(int viewType) {
        return viewType == SECTION_HEADER_VIEW_TYPE;
    }

    /**
     * All headers share one view type unless this is overridden. isSectionHeaderViewType must
     * recognise whatever is returned here.
     */
    protected int getSectionHeaderViewType(int contentPosition) {
        return SECTION_HEADER_VIEW_TYPE;
    }

    /**
     * Generates a ViewHolder for a SectionHeader item.
     *
     * @param parent the parent view group
     * @param viewType view type of the section header
     * @return a new ViewHolderType
     */
    public abstract ViewHolderType generateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    /**
     * bind & setup a viewType to present a SectionHeader data.
     * @param section  section pojo to present
     * @param holder  holder to present with
     * @param contentPosition an updated contentPosition for empty items if exists
     */
    public abstract void onBindSectionHeaderItemViewHolder(Object section, ViewHolderType holder, int contentPosition);


    /**
     * Generates a ViewHolder for a ListItem.
     *
     * @param parent the parent view group
     * @param viewType view type of the listItem
     * @return a new ViewHolderType
     */
    public abstract ViewHolderType generateListItemViewHolder(ViewGroup parent, int viewType);

    protected abstract long getListItemStableId(int realPosition, int sectionedPosition);

    protected abstract int getListItemViewType(int position);

    /**
     * bind & setup a viewType to present a listItem data.
     * @param listItem listItem pojo to present
     * @param holder  holder to present with
     * @param sectionedPosition an updated position for empty items if exists
     */
    public abstract void onBindListItemViewHolder(Object listItem, ViewHolderType holder, int sectionedPosition);

}
