/*
 * A single overview page that shows an image, a title and a subtitle, all given as resource ids.
 * newInstance stores the ids in the fragment's arguments, onCreate copies them into fields, and
 * onCreateView binds them to the inflated page layout. Keeping the ids in the arguments bundle
 * lets the fragment be rebuilt from them when it is recreated.
 */
package com.alsatia.encore.ui.overview_pager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.encore.R;

/**
 * One of the pages of the {@link android.support.v4.view.ViewPager} in {@link OverviewPagerActivity}
 */
public class OverviewItemFragment extends Fragment {
    private static final String TAG = OverviewItemFragment.class.getSimpleName();

    private static final String ITEM_IMG = TAG + ".item_img";
    private static final String ITEM_TITLE = TAG + ".item_title";
    private static final String ITEM_SUBTITLE = TAG + ".item_subtitle";

    /**
     * Resource ids read back from the arguments in onCreate. They stay 0 if there were no
     * arguments.
     */
    int mImgResId;
    int mTitleResId, mSubtitleResId;

    /**
     * Use this factory, not the bare constructor, because the fields are filled only from the
     * arguments set here.
     */
    static OverviewItemFragment newInstance(int imgResId, int titleResId, int subtitleResId) {
        OverviewItemFragment f = new OverviewItemFragment();
        Bundle args = new Bundle();
        args.putInt(ITEM_IMG, imgResId);
        args.putInt(ITEM_TITLE, titleResId);
        args.putInt(ITEM_SUBTITLE, subtitleResId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mImgResId = args.getInt(ITEM_IMG);
            mTitleResId = args.getInt(ITEM_TITLE);
            mSubtitleResId = args.getInt(ITEM_SUBTITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nowhere to attach a page, so no view is built.
        if (container == null) return null;
        // attachToRoot is false because the pager adds the returned view to the container itself.
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.layout_overview_pager_item, container, false);

        ImageView image = (ImageView) content.findViewById(R.id.page_image);
        image.setImageResource(mImgResId);

        TextView title = (TextView) content.findViewById(R.id.page_title);
        title.setText(mTitleResId);

        TextView subtitle = (TextView) content.findViewById(R.id.page_subtitle);
        subtitle.setText(mSubtitleResId);

        return content;
    }
}
