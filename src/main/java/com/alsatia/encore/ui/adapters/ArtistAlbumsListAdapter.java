/*
 * Feeds a ListView with an artist's albums behind an extra all-songs row at position 0, and tracks
 * which row is selected. updateDataset builds the row array, and getView binds one of two recycled
 * row types and records the holder of the selected row. selectView moves the highlight, with
 * animation, from that recorded holder to a tapped view. Whenever rows are rebound, getView
 * redraws selection from mSelectedPos without animation.
 */
package com.alsatia.encore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.pojo.ArtistAlbumsHeaderPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.viewholders.ArtistAlbumListVH;
import com.alsatia.encore.ui.adapters.viewholders.ArtistAlbumsListHeaderVH;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter listing an artist's albums, preceded by an "all songs" entry
 */
public class ArtistAlbumsListAdapter extends BaseAdapter {

    // ##########################################################################
    // ############################ CLASS ATTRIBUTES ###########################
    // ##########################################################################

    private static final int ALL_SONGS_TYPE = 0;
    /**
     * Row 0 is always ALL_SONGS_TYPE and every later row is ALBUM_TYPE; getViewTypeCount must stay
     * 2 to match.
     */
    private static final int ALBUM_TYPE = 1;

    // ##########################################################################
    // ########################## INSTANCE ATTRIBUTES ##########################
    // ##########################################################################

    ListViewHolder mSelectedViewHolder;
    LayoutInflater mInflater;
    /**
     * Defaults to 0, the all-songs row.
     */
    int mSelectedPos = 0;
    /**
     * Starts empty, so getCount is 0 until updateDataset runs; mHeaderInfo stays null until then.
     */
    AlbumPojo[] mAlbums = new AlbumPojo[0];
    ArtistAlbumsHeaderPojo mHeaderInfo;

    // ##########################################################################
    // ############################### CONSTRUCTOR #############################
    // ##########################################################################

    public ArtistAlbumsListAdapter(Context ctx) {
        super();
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // ##########################################################################
    // ############################### PUBLIC API ##############################
    // ##########################################################################

    public void updateDataset(AlbumPojo[] albums) {
        // to be able to add the all songs option
        ArrayList<AlbumPojo> array = new ArrayList<>(Arrays.asList(albums));
        // The all-songs entry gets id "-1" and a localized label and moves each album down one
        // position: 3 albums become 4 rows, with the albums at 1 to 3.
        array.add(0, new FansAlbumPojo("-1", mInflater.getContext().getString(R.string.fans_collection_all_songs)));

        AlbumPojo[] mergedArray = new AlbumPojo[array.size()];
        array.toArray(mergedArray);
        mAlbums = mergedArray;
        // Header info is built from the merged array, which includes the all-songs entry itself.
        mHeaderInfo = ArtistAlbumsHeaderPojo.generateFromAlbums(mAlbums);
        notifyDataSetChanged();
    }

    public void setSelectedPos(int position) {
        // Out-of-range positions are ignored and the previous selection is kept; no row is redrawn
        // here.
        if (position >= 0 && position < mAlbums.length) {
            mSelectedPos = position;
        }

    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

    // ##########################################################################
    // ############################# BASE ADAPTER IMPL #########################
    // ##########################################################################


    @Override
    public int getCount() {
        return mAlbums.length;
    }

    @Override
    public AlbumPojo getItem(int position) {
        return mAlbums[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position > 0 ? ALBUM_TYPE : ALL_SONGS_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        boolean isSelected;
        isSelected = position == mSelectedPos;

        switch (getItemViewType(position)) {
            case ALBUM_TYPE:
                ArtistAlbumListVH albumVH;
                if (convertView != null) {
                    // Recycled views carry their holder in the tag; the view type switch keeps the
                    // cast matched to the inflated layout.
                    albumVH = (ArtistAlbumListVH) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.view_artist_album_list_item,
                            parent, false);
                    albumVH = new ArtistAlbumListVH(convertView);
                    convertView.setTag(albumVH);
                }

                AlbumPojo album = getItem(position);
                albumVH.bindView(album, position);
                albumVH.setSelected(isSelected, false); // no animation;
                if (isSelected) {
                    // The holder drawn as selected is remembered so selectView can unhighlight it
                    // later.
                    mSelectedViewHolder = albumVH;
                }
                break;
            case ALL_SONGS_TYPE:
            // Any type other than ALBUM_TYPE falls back to the all-songs row.
            default:
                ArtistAlbumsListHeaderVH allSongsVH;
                if (convertView != null) {
                    allSongsVH = (ArtistAlbumsListHeaderVH) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.view_artist_all_albums_list_item,
                            parent, false);
                    allSongsVH = new ArtistAlbumsListHeaderVH(convertView);
                    convertView.setTag(allSongsVH);
                }

                allSongsVH.bindView(mHeaderInfo, position);
                allSongsVH.setSelected(isSelected, false); // no animation;
                if (isSelected) {
                    mSelectedViewHolder = allSongsVH;
                }
                break;

        }
        return convertView;
    }

    // ##########################################################################
    // ############################ INTERNAL CLASS API ########################
    // ##########################################################################

    public void selectView(View v, int position) {
        // Reselecting the current position does nothing.
        if (position != mSelectedPos) {
            // Throws when a view is passed together with a negative position.
            if (v != null && position < 0) {
                throw new IllegalArgumentException("if view is null, position must be < 0");
            }

            mSelectedPos = position;
            if (mSelectedViewHolder != null) {
                // The old row is unhighlighted with animation before v's holder is highlighted.
                // With a null v only mSelectedPos changes, and no holder is tracked until getView
                // binds that row.
                mSelectedViewHolder.setSelected(false, true);
                mSelectedViewHolder = null;
            }

            if (v != null) {
                // v must be a row built by getView, whose tag holds its ListViewHolder.
                mSelectedViewHolder = (ListViewHolder) v.getTag();
                mSelectedViewHolder.setSelected(true, true);
            }
        }
    }
}
