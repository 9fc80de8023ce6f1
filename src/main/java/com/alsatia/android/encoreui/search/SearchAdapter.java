package com.alsatia.android.encoreui.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import com.alsatia.android.encoreui.utils.TextUtils;
import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.sdk.utils.Filterable;

import java.util.ArrayList;

import static com.alsatia.android.encoreui.utils.TextUtils.isSimilar;
import static com.alsatia.android.encoreui.utils.TextUtils.normalizeStr;

/**
 * Keeps the full list and the filtered list shown. Filtering runs on the Filter worker thread and
 * results are published on the UI thread.
 */
public abstract class SearchAdapter<T extends Filterable> extends BaseAdapter implements android.widget.Filterable {

    private static final String TAG = SearchAdapter.class.getSimpleName();

    LayoutInflater mInflater;

    /**
     * Current filtered content
     */
    protected ArrayList<T> mContent;

    /**
     * Original content, changed only when/if updateDataset is called
     */
    protected ArrayList<T> mOriginalContent;

    /**
     * Lock used to modify the content of {@link #mContent}. Any write operation
     * performed on the list should be synchronized on this lock. This lock is also
     * used by the filter (see {@link #getFilter()} to make a synchronized copy of
     * the original list of data.
     */
    protected final Object mLock = new Object();

    /**
     * Copies the given list, so later changes to it do not reach the adapter.
     */
    public SearchAdapter(Context context, @NonNull ArrayList<T> content) {
        mContent = new ArrayList<>(content);
        mOriginalContent = new ArrayList<>(content);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mContent.size();
    }

    @Override
    public T getItem(int position) {
        return mContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item has id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder<T> viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(getViewLayoutId(position), parent, false);
            viewHolder = generateViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Assumes every recycled view got its holder tag from the branch above.
            viewHolder = (ListViewHolder<T>) convertView.getTag();
        }

        viewHolder.bindView(getItem(position), position);
        return convertView;
    }

    protected abstract ListViewHolder<T> generateViewHolder(View view);

    protected abstract int getViewLayoutId(int position);


    public void updateDataset(ArrayList<T> content) {
        updateDataset(content, false);
    }

    public void updateDataset(ArrayList<T> content, boolean resetFilter) {
        synchronized (mLock) {
            mOriginalContent.clear();
            mContent.clear();
            mOriginalContent.addAll(content);
            mContent.addAll(content);

            // Reapplies the last query to the new data unless resetFilter is set. Filtering is
            // asynchronous, so the notify below first shows the full list and publishResults
            // replaces it later.
            if ((!resetFilter) && (mCurrentFilter != null)) {
                getFilter().filter(mCurrentFilter);
            }

            notifyDataSetChanged();
        }
    }

    //region Search Filtering --------------------------------------------------------

    CharSequence mCurrentFilter;
    ArrayFilter mArrayFilter;

    @Override
    public Filter getFilter() {
        if (mArrayFilter == null) {
            mArrayFilter = new ArrayFilter();
        }
        return mArrayFilter;
    }

    /**
     * Gives the position on the original dataset for the given item.
     */
    public int getPositionOnOriginalContent(T obj) {
        return mOriginalContent.indexOf(obj);
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Remembers the query, even an empty one, so updateDataset can reapply it; written on
            // the filter thread.
            mCurrentFilter = prefix;

            FilterResults results = new FilterResults();

            if (mOriginalContent == null) {
                synchronized (mLock) {
                    mOriginalContent = new ArrayList<T>(mContent);
                }
            }

            // A null or empty query returns a copy of every item.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (mLock) {
                    list = new ArrayList<T>(mOriginalContent);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // The query and the item texts go through the same normalizeStr call, so they are
                // compared in the same form.
                String searchString = normalizeStr(prefix, true).trim();


                ArrayList<T> values;
                synchronized (mLock) {
                    // Works on a copy taken under the lock, so updateDataset can change the
                    // original list while this loop runs.
                    values = new ArrayList<T>(mOriginalContent);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                boolean prefixModeOnly = prefixModeOnly();
                boolean includeFuzzySearch = includeFuzzySearch();

                valuesLoop:
                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);

                    String[] filterableTexts;
                    // Use the adapter's custom filterable texts when provided, otherwise the item's own
                    if (hasCustomFilterableText()) {
                        filterableTexts = getCustomFilterableText(value);
                    } else {
                        filterableTexts = value.getFilterableTexts();
                    }

                    // Items without texts never match a non-empty query.
                    if (filterableTexts == null || filterableTexts.length == 0) {
                        continue;
                    }

                    // All texts are joined into one string. In prefix mode only the start of that
                    // joined string counts at this step.
                    String fullString = normalizeStr(TextUtils.toString(filterableTexts), true);


                    // if prefixModeOnly, only match if the main string starts with the desired one
                    if (prefixModeOnly && fullString.startsWith(searchString)) {
                        newValues.add(value);
                        continue;
                    }

                    // Prefix search only is not active, check if the whole string contains the searchString
                    if (!prefixModeOnly && fullString.contains(searchString)) {
                        newValues.add(value);
                        continue;
                    }

                    // Outside prefix mode the word checks below only run with fuzzy search on and
                    // a query of at least 2 characters; prefix mode always goes on to the
                    // word-prefix checks.
                    if (!prefixModeOnly && !(includeFuzzySearch && searchString.length() > 1)) {
                        // No prefix only mode and no enough characters for fuzzy search, no point to trying further
                        continue;
                    }

                    for (String filterableText : filterableTexts) {
                        if (filterableText == null) {
                            continue;
                        }

                        filterableText = normalizeStr(filterableText, true);

                        if (includeFuzzySearch && isSimilar(filterableText, searchString, 3)) {
                            newValues.add(value);
                            break;
                        }

                        String[] filterableWords = filterableText.split(" ");
                        String[] searchWords = searchString.split(" ");

                        for (String searchWord : searchWords) {

                            // if not in prefix mode just ignore small words
                            // small search words can only be matched by similarity
                            // or if mapping to start of the string
                            if (!prefixModeOnly && searchWord.length() < 3) {
                                continue;
                            }

                            searchWord = normalizeStr(searchWord, true);

                            if (searchWord.length() >= 3 && includeFuzzySearch && isSimilar(searchWord, filterableText)) {
                                newValues.add(value);
                                // Jumping to the next item means an item is added at most once.
                                continue valuesLoop;
                            }

                            for (String filterableWord : filterableWords) {
                                filterableWord = normalizeStr(filterableWord, true);

                                if ((searchWord.length() >= 3 && includeFuzzySearch && isSimilar(searchWord, filterableWord)) || (prefixModeOnly && filterableWord.startsWith(searchWord))) {
                                    newValues.add(value);
                                    continue valuesLoop;
                                }
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list becomes the filter's own list, separate from mOriginalContent.
            mContent = (ArrayList<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // No matches invalidates the data instead of just refreshing it.
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * @return True if the items' filterable texts are provided via {@link #getCustomFilterableText(Filterable)}
     */
    protected boolean hasCustomFilterableText() {
        return false;
    }

    /**
     * Must be overridden along with hasCustomFilterableText; returning null makes every item
     * skipped.
     */
    protected String[] getCustomFilterableText(T item) {
        return null;
    }


    //endregion

    /**
     * Filterable string searching mode
     * <p/>
     * True will only turn matches that start with the filter string
     * <p/>
     * True is recommended if the container has multiple words results that need to match the start of their string.
     * <p/>
     * False is recommended if the container has a single word that doesn't require to match the start of the string
     *
     * @return true if we looking for strings starting with the filter.
     */
    protected boolean prefixModeOnly() {
        return false;
    }

    /**
     * Whether matching also uses a fuzzy similarity check
     */
    protected boolean includeFuzzySearch() {
        return true;
    }
}
