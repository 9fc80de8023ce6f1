/*
 * Adapts an array of artists to a ListView, each row showing a name and a picture. getView
 * inflates a row only when no recycled view is given and keeps an ArtistSelectionVH in the view's
 * tag, so recycled rows are rebound without looking their child views up again. Rows for artists
 * without an id are disabled and dimmed.
 */
package com.alsatia.encore.ui.options;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class ArtistSelectionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Holds the caller's array itself, not a copy, so the count and the rows follow that array.
     */
    ArtistPojo[] items;

    public ArtistSelectionAdapter(Context context, @NonNull ArtistPojo[] artists) {
        items = artists;
        mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public ArtistPojo getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so row ids cannot tell artists apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ArtistSelectionVH viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.artist_selection_list_item, viewGroup, false);
            viewHolder = new ArtistSelectionVH(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ArtistSelectionVH) convertView.getTag();
        }

        viewHolder.bindView(getItem(position));

        return convertView;
    }

    private static class ArtistSelectionVH {
        public View itemView;
        public EncoreImageView pic;
        public EncoreTextView title;

        /**
         * Computed once per row holder from the artist_pic_size dimension and reused for every
         * artist bound to that row.
         */
        final int mArtistPicSize;

        public ArtistSelectionVH(View optionView) {
            itemView = optionView;
            pic = (EncoreImageView) optionView.findViewById(R.id.artist_pic);
            pic.setFadeTime(500);
            title = (EncoreTextView) optionView.findViewById(R.id.artist_name);
            mArtistPicSize = FansSdkHelper.Artist.getSizeForPictureImg(itemView.getResources().getDimensionPixelSize(R.dimen.artist_pic_size));
        }

        public void bindView(ArtistPojo item) {
            title.setText(item.getName());
            RequestCreator rc = PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(),
                    FansSdkHelper.Artist.getPicturePath(item, mArtistPicSize),
                    R.drawable.ph_artist);

            // ph_artist serves while loading and on error, and is also the fallback passed to
            // loadUriOrPlaceholder.
            rc.placeholder(R.drawable.ph_artist).error(R.drawable.ph_artist).into((Target) pic);

            // Artists without an id are shown disabled
            boolean isArtist = item.id != null;
            // Such rows are also drawn at half opacity, while artists with an id are enabled and
            // fully opaque, which resets recycled rows either way.
            itemView.setEnabled(isArtist);
            title.setAlpha(isArtist ? 1.0f : 0.5f);
            pic.setAlpha(isArtist ? 1.0f : 0.5f);
        }
    }
}
