/*
 * Binds album rows from the database to grid cells. Each bind converts the AlbumDb row to an
 * AlbumPojo, loads its cover with a placeholder, tints the text area and fills in title and
 * artist. On API 21 and later it guesses the scroll direction by comparing with the previously
 * bound position. It then prefetches covers three rows ahead at low priority, so they are cached
 * before they scroll in.
 */
package com.alsatia.encore.core.data_source.db_adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.storage.dbflow.factories.AlbumFactory;
import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.alsatia.encore.ui.adapters.viewholders.AlbumViewHolder;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class AlbumsDbAdapter extends AbstractDbAdapter<AlbumDb, AlbumViewHolder> {

    /* TWEAK CONSTANTS */
    private static final boolean PREFETCH_NEXT_ITEMS = true;
    /* END TWEAK CONSTANTS */

    int mDefaultBgColor;

    private int mItemsPerRow;

    /**
     * Position bound last. It is compared with the current one to guess scroll direction and is
     * overwritten at the end of every bind.
     */
    private int mLastPosition = 0;

    public AlbumsDbAdapter(Context context){
        super(AlbumDb.class);
        init(context);
    }

    public AlbumsDbAdapter(Context context, int cacheSize, Condition... conditions){
        super(AlbumDb.class, cacheSize, conditions);
        init(context);
    }

    private void init(Context context) {
        mDefaultBgColor = context.getResources().getColor(R.color.album_info_bg_color);
        mItemsPerRow = context.getResources().getInteger(R.integer.columns_albums_grid);
    }

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // The stable id follows the row's own id through AppUtils.hash, not its place in the list.
        return AppUtils.hash(getContentModel(contentPos).id);
    }

    @Override
    public AlbumViewHolder generateContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_album_list_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindContentItemViewHolder(AlbumDb item, AlbumViewHolder holder, int position) {
        final AlbumPojo album = AlbumFactory.getAlbumPojo(item);

        Uri coverPath = FansSdkHelper.Album.getCoverPath(album, FansSdkHelper.Album.getSizeForListImg());

        final RequestCreator picRequest = PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(),
                coverPath, R.drawable.ph_album);

        // The default color read in init is passed to the helper as the fallback.
        int bgColor = FansSdkHelper.Album.getRelevantColor(album, mDefaultBgColor);
        setTextsBackgroundColor(holder, false, bgColor);

        // The cover view is cast to a Picasso Target; a view that does not implement Target throws
        // ClassCastException here.
        picRequest.placeholder(R.drawable.ph_album)
                .error(R.drawable.ph_album)
                .into((Target) holder.albumCover);

        holder.albumTitle.setText(FansSdkHelper.Playable.getDisplayTitle(album));

        String artist = FansSdkHelper.Album.getDisplayArtist(album);
        if(!TextUtils.isEmpty(artist)){
            holder.albumArtist.setText(artist);
            holder.albumArtist.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the artist line's layout space, so the cell layout
            // does not shift.
            holder.albumArtist.setVisibility(View.INVISIBLE);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            boolean goingDown     = position > mLastPosition;
            // True when position is not a multiple of mItemsPerRow. Example with 3 columns: moving
            // from 4 to 7 gives goingDown true and 7 % 3 = 1, so covers 8 to 16 are prefetched,
            // capped at the last content position. Moving from 9 to 6 gives goingDown false and 6
            // % 3 = 0, so covers 5 down to 0 are prefetched.
            boolean firstRowItem  = (position % mItemsPerRow) != 0;
            if (PREFETCH_NEXT_ITEMS) {
                if((goingDown && firstRowItem) || (!goingDown && !firstRowItem)) {
                    fetchNextItemsPics(goingDown, position, 3*mItemsPerRow);
                }
            }
        }

        // Must stay after the prefetch check: fetchNextItemsPics compares against the previous
        // value and would return at once if this ran first.
        mLastPosition = position;
    }

    /**
     * Binding here uses only the non-animated branch. The animated one starts from the default
     * background color resource.
     */
    void setTextsBackgroundColor(AlbumViewHolder holder, boolean animated, int color){
        if(animated){
            AnimHelper.setViewBackgroundColorAnimated(holder.albumTitle, R.color.album_info_bg_color, color, 350);
            AnimHelper.setViewBackgroundColorAnimated(holder.albumArtist, R.color.album_info_bg_color, color, 350);
        } else {
            holder.albumTitle.setBackgroundColor(color);
            holder.albumArtist.setBackgroundColor(color);
        }
    }

    private void fetchNextItemsPics(boolean down, int position, int preload){
        if(position == mLastPosition)
            return;

        // Stops at the first index outside 0 to the last content position, since later indices
        // only move further out.
        final int maxPos = getContentItemCount() - 1;
        for(int i = 1; i <= preload; i++){
            int indexToFetch = down ? position + i : position - i;
            if(indexToFetch >=0 && indexToFetch <= maxPos) {
                warmUpCache(getContentModel(indexToFetch));
            } else
                break;
        }
    }

    /**
     * fetch() downloads into Picasso's cache with no target, and LOW priority keeps these behind
     * visible cover loads. Null rows are skipped.
     */
    private void warmUpCache(AlbumDb item){
        if(item != null) {
            final AlbumPojo coverItem = AlbumFactory.getAlbumPojo(item);
            Uri coverPath = FansSdkHelper.Album.getCoverPath(coverItem, FansSdkHelper.Album.getSizeForListImg());

            EncorePicasso.get()
                    .load(coverPath)
                    .priority(Picasso.Priority.LOW)
                    .fetch();
        }
    }

}
