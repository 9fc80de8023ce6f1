/*
 * Clickable footer row with an icon and a label, filled either by the four-argument constructor or
 * by bind from a FooterButton value.
 */
package com.alsatia.encore.ui.adapters.viewholders.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.R;

public class FooterButtonViewHolder extends RecyclerViewHolder<FooterButtonViewHolder.FooterButton> {
    public ImageView icon;
    public TextView label;

    public FooterButtonViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        label = (TextView) itemView.findViewById(R.id.label);
    }

    /**
     * Sets the icon and label directly, so the row shows content before any bind call.
     */
    public FooterButtonViewHolder(View itemView, int viewType, String labelText, int resId) {
        this(itemView, viewType);
        icon.setImageResource(resId);
        label.setText(labelText);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isFooter() {
        return true;
    }

    @Override
    public void bind(FooterButton item) {
        icon.setImageResource(item.resId);
        label.setText(item.label);
    }


    /**
     * Plain value holder; bind reads its package-private fields directly.
     */
    public static class FooterButton {
        String label;
        int resId;

        public FooterButton(String label, int resId) {
            this.label = label;
            this.resId = resId;
        }
    }
}
