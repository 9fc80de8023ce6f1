/*
 * Feeds an array of SocialNetwork entries to a list view, one row per array element. getView
 * inflates the row layout only when no recycled view is passed in, and stores a new
 * SocialNetworkVH in that view's tag. When a view is reused, it reads the holder back from the tag
 * and then binds the item and its position.
 */
package com.alsatia.android.encoreui.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsatia.android.encoreui.R;

public class SocialListAdapter extends BaseAdapter {

    SocialNetwork[] mSocialNetworks;
    LayoutInflater mInflater;

    public SocialListAdapter(Context context, SocialNetwork[] socialNetworks) {
        mSocialNetworks = socialNetworks;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mSocialNetworks.length;
    }

    @Override
    public SocialNetwork getItem(int position) {
        return mSocialNetworks[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SocialNetworkVH vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_social_list_item, parent, false);
            vh = new SocialNetworkVH(convertView);
            convertView.setTag(vh);
        } else {
            vh = (SocialNetworkVH) convertView.getTag();
        }

        vh.bindView(getItem(position), position);

        return convertView;
    }
}
