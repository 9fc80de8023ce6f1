/*
 * Caches the icon and name views of one social list row and fills them from a SocialNetwork. The
 * adapter calls ListViewHolder's two-argument bindView, which records the position and then calls
 * the bindView here.
 */
package com.alsatia.android.encoreui.social;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.view_holders.ListViewHolder;

public class SocialNetworkVH extends ListViewHolder<SocialNetwork> {

    public ImageView icon;
    public TextView name;
    public String provider;

    public SocialNetworkVH(View view) {
        super(view);

        icon = (ImageView) view.findViewById(R.id.social_icon);
        name = (TextView) view.findViewById(R.id.social_name);
    }

    @Override
    protected void bindView(SocialNetwork item) {
        icon.setImageResource(item.getIconResId());
        name.setText(item.getName());
        provider = item.getProvider();
    }
}
