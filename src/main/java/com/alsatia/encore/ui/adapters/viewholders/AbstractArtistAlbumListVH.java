/*
 * Base holder for rows in an artist's album list that enlarges a selected row together with its
 * shadow view. setSelected calls the superclass first, then either sets the scale at once or
 * animates it with a shared interpolator; subclasses supply the item binding.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.encore.R;

public abstract class AbstractArtistAlbumListVH<AlbumType> extends ListViewHolder<AlbumType> {
    /**
     * Shared by every instance and created lazily on the first animated selection change, so rows
     * that never animate never allocate it.
     */
    protected static Interpolator sAnimInterpolator;

    SquaredImageView mShadow;

    public AbstractArtistAlbumListVH(View itemView) {
        super(itemView);

        mShadow = (SquaredImageView) itemView.findViewById(R.id.shadow);
    }

    @Override
    public void setSelected(boolean selected, boolean animated) {
        super.setSelected(selected, animated);

        // Selected rows scale to 1.05 and their shadow to 1.1, so the shadow grows a little more
        // than the row; deselected rows return both to 1.
        if (!animated) {
            if (selected) {
                itemView.setScaleX(1.05f);
                itemView.setScaleY(1.05f);
                mShadow.setScaleX(1.1f);
                mShadow.setScaleY(1.1f);
            } else {
                itemView.setScaleX(1.f);
                itemView.setScaleY(1.f);
                mShadow.setScaleX(1.f);
                mShadow.setScaleY(1.f);
            }
        } else {
            if (sAnimInterpolator == null) {
                sAnimInterpolator = new LinearOutSlowInInterpolator();
            }

            if (selected) {
                itemView.animate().scaleX(1.05f).scaleY(1.05f).setInterpolator(sAnimInterpolator);
                mShadow.animate().scaleX(1.1f).scaleY(1.1f).setInterpolator(sAnimInterpolator);
            } else {
                itemView.animate().scaleX(1.f).scaleY(1.f).setInterpolator(sAnimInterpolator);
                mShadow.animate().scaleX(1.f).scaleY(1.f).setInterpolator(sAnimInterpolator);
            }
        }
    }
}
