/*
 * Shows an artist's photo posts: each post binds to a PhotoViewHolder inflated from the photo grid
 * item layout and styled with the artist's appearance, and one player-space footer row follows the
 * list. Stable ids come from hashing each post id.
 */
package com.alsatia.encore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.PhotoSocialPostPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.PhotoViewHolder;
import com.alsatia.encore.utils.AppUtils;

public class ArtistPhotosAdapter
        extends AbstractListAdapter<PhotoSocialPostPojo, PhotoViewHolder> {

    private static final String TAG = ArtistPhotosAdapter.class.getSimpleName();

    private AppearancePojo mArtistAppearance;
    private Context mContext;

    public ArtistPhotosAdapter(Context context, ArtistPojo artist) {
        super();
        // The application context is kept so the adapter never holds an Activity.
        mContext = context.getApplicationContext();
        mArtistAppearance = artist.appearance;
    }

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        PhotoSocialPostPojo contentModel = getContentModel(contentPos);
        // A missing model gets id 0, so such rows share that id.
        return contentModel != null ? AppUtils.hash(contentModel.id) : 0;
    }

    ////////// OVERRIDEN VIEW CREATION

    @Override
    public PhotoViewHolder generateContentViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolderForContentType(parent, viewType);
    }

    /**
     * Every content view type gets the same layout and holder; viewType is only passed through to
     * the holder.
     */
    private PhotoViewHolder buildViewHolderForContentType(ViewGroup parent, int viewType) {
        // Shared logic across all content types
        return new PhotoViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_photo_grid_item, parent, false),
                viewType, mArtistAppearance);
    }

    @Override
    public void onBindContentItemViewHolder(PhotoSocialPostPojo item, PhotoViewHolder holder, int position) {
        holder.bind(item);
    }

    ///////// OVERRIDDEN FOOTER Logic
    @Override
    public int getFooterItemCount() {
        // Exactly one footer row, of type 0, which is the only type generateFooterViewHolder
        // accepts; any other type throws.
        return 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        return 0;
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        switch (footerViewType) {
            case 0: {
                return new FooterPlayerSpaceViewHolder(
                        AppUtils.getPlayerSpaceView(parent.getContext()),
                        footerViewType);
            }
            default: {
                throw new IllegalArgumentException("ArtistOverview: Unexpected footer view type "+ footerViewType);
            }
        }
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerViewHolder footerViewHolder, int contentPosition) {
        super.onBindFooterItemViewHolder(footerViewHolder, contentPosition);
    }
}
