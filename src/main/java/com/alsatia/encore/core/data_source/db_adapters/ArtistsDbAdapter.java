/*
 * Binds artist rows from the database to grid cells. Each bind converts the ArtistDb row to an
 * ArtistPojo, loads its picture at high priority with a placeholder and sets the name. On API 21
 * and later it guesses the scroll direction from the last bound position and prefetches one row of
 * pictures ahead at low priority. Visible loads and prefetches build their request through the
 * same helper, so both use the same picture path.
 */
package com.alsatia.encore.core.data_source.db_adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.storage.dbflow.factories.ArtistFactory;
import com.alsatia.encore.storage.dbflow.models.ArtistDb;
import com.alsatia.encore.ui.adapters.viewholders.ArtistViewHolder;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class ArtistsDbAdapter extends AbstractDbAdapter<ArtistDb, ArtistViewHolder> {

    /* TWEAK CONSTANTS */
    private static final boolean PREFETCH_NEXT_ITEMS = true;
    private static final boolean CROP_TO_RATIO       = false;
    /* END TWEAK CONSTANTS */

    private int mItemsPerRow;

    /**
     * Width and height for list pictures. It is set only when CROP_TO_RATIO is false, and every
     * bind and prefetch reads both parts, so it must be non-null before binding.
     */
    Pair<Integer, Integer> mSizeForListImg;

    private int mLastPosition = 0;

    public ArtistsDbAdapter(Context context){
        super(ArtistDb.class);
        init(context);
    }

    public ArtistsDbAdapter(Context context, int cacheSize, Condition... conditions){
        super(ArtistDb.class, cacheSize, conditions);
        init(context);
    }

    private void init(Context context) {
        // The column count comes from the albums grid resource, the same one the albums adapter
        // reads.
        mItemsPerRow = context.getResources().getInteger(R.integer.columns_albums_grid);

        // Both sides take the same helper value, which gives a square request size.
        if (!CROP_TO_RATIO) mSizeForListImg = Pair.create(FansSdkHelper.Artist.getSizeForListImg(), FansSdkHelper.Artist.getSizeForListImg());
    }

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        return AppUtils.hash(getContentModel(contentPos).id);
    }

    @Override
    public ArtistViewHolder generateContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_artist_list_item, parent, false);
        return new ArtistViewHolder(view, viewType);
    }

    @Override
    public void onBindContentItemViewHolder(ArtistDb item, ArtistViewHolder holder, int position) {
        final ArtistPojo artist = ArtistFactory.getArtistPojo(item);
        FansSdkHelper.Artist.getPicturePath(artist, mSizeForListImg.first, mSizeForListImg.second);

        getListPicRequest(artist)
                .priority(Picasso.Priority.HIGH)
                .placeholder(R.drawable.ph_artist)
                .error(R.drawable.ph_artist)
                .into((Target) holder.artistPic);
        holder.artistName.setText(artist.getName());

        if (Build.VERSION.SDK_INT >= 21){
            boolean goingDown     = position > mLastPosition;
            // Same direction test as the album grid. For example, with 3 columns, moving from 2 to
            // 4 prefetches 5 to 7, and moving from 6 to 3 prefetches 2 down to 0.
            boolean firstRowItem  = (position % mItemsPerRow) != 0;

            if (PREFETCH_NEXT_ITEMS) {
                if((goingDown && firstRowItem) || (!goingDown && !firstRowItem)) {
                    // The preload is one row of cells, smaller than the albums adapter's three
                    // rows.
                    fetchNextItemsPics(goingDown, position, mItemsPerRow);
                }
            }
        }

        // Updated after the prefetch check, so fetchNextItemsPics still sees the previous
        // position.
        mLastPosition = position;
    }

    private void fetchNextItemsPics(boolean down, int position, int preload){
        if(position == mLastPosition)
            return;

        // Breaks at the first index outside the content range, since later indices only move
        // further out.
        final int maxPos = getContentItemCount() - 1;
        for(int i = 1; i <= preload; i++){
            int indexToFetch = down ? position + i : position - i;
            if(indexToFetch >=0 && indexToFetch <= maxPos) {
                warmUpCache(getContentModel(indexToFetch));
            } else
                break;
        }
    }

    private void warmUpCache(ArtistDb item){
        if(item != null) {
            final ArtistPojo coverItem = ArtistFactory.getArtistPojo(item);
            getListPicRequest(coverItem)
                    .priority(Picasso.Priority.LOW)
                    .fetch();
        }
    }

    /**
     * Single place that turns an artist into a Picasso request for its list-size picture. Callers
     * add priority and target.
     */
    private RequestCreator getListPicRequest(ArtistPojo item) {
        RequestCreator artistPicRequest = EncorePicasso.get()
                .load(FansSdkHelper.Artist.getPicturePath(item, mSizeForListImg.first, mSizeForListImg.second));
        return artistPicRequest;
    }

}
