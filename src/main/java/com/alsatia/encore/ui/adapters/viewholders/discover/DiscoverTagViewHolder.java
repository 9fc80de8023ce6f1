/*
 * Discover tag tile that shows the tag's name over a tinted background image and plays the tag's
 * list from its play button. bind keeps the tag in mItem for the play button and loads the
 * thumbnail resource into the background view. A play tap records a play and fetches the tag's
 * list, which starts in shuffle on success or shows an error toast on failure.
 */
package com.alsatia.encore.ui.adapters.viewholders.discover;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.callbacks.AbsCallback;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.sdk.FansTagPojo;
import com.alsatia.encore.utils.sdk.ListsApiHelper;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class DiscoverTagViewHolder extends RecyclerViewHolder<FansTagPojo> implements View.OnClickListener {
    EncoreImageView mTagBg;
    TextView mTagTitle;
    ImageView mPlayBtn;

    private FansTagPojo mItem;

    public DiscoverTagViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        mTagBg = (EncoreImageView) itemView.findViewById(R.id.tag_background);
        mTagBg.setFadeFromCache(false);
        mTagTitle = (TextView) itemView.findViewById(R.id.tag_title);
        mPlayBtn = (ImageView) itemView.findViewById(R.id.tag_play);
        mPlayBtn.setOnClickListener(this);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void bind(FansTagPojo item) {
        mItem = item;
        mTagTitle.setText(item.getDisplayTag());
        // SRC_ATOP tints the image with the overlay colour, and the same colour serves as the
        // placeholder, so the tile shows that colour while loading. The view is handed to Picasso
        // as a Target, which needs EncoreImageView to implement it or the cast throws.
        mTagBg.setColorFilter(item.getOverlayColor(), PorterDuff.Mode.SRC_ATOP);
        // Load into the view as a Picasso Target
        EncorePicasso.get().load(item.getThumbResId())
                .placeholder(new ColorDrawable(item.getOverlayColor()))
                .into((Target) mTagBg);
    }

    @Override
    public void onClick(View v) {
        onTagPlay(mItem);
    }

    /**
     * The play is recorded before the list request, so it is counted even when the fetch fails.
     */
    protected void onTagPlay(FansTagPojo item) {
        StatsMgr.get().registerPlay(item);
        ListsApiHelper.getListForTag(item, new AbsCallback<ArrayList<PlayablePojo>>() {
            @Override
            public void onSuccess(ArrayList<PlayablePojo> result) {
                PlayerManager.get().setPlayablesAndShufflePlay((result));
            }

            @Override
            public void onFailure() {
                ToastHelper.showConnectivityAwareError(0);
            }
        });
    }
}
