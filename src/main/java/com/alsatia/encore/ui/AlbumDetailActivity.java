/*
 * Album detail screen: supplies its layout and an AlbumDetailFragment built from the AlbumPojo
 * that the base class reads from the intent.
 */
package com.alsatia.encore.ui;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.fragments.AlbumDetailFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;

public class AlbumDetailActivity extends AbstractDetailActivity<AlbumPojo> implements ITopContainerActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_album_details;
    }

    @Override
    protected HeaderFragment onCreateContentFragment(AlbumPojo content) {
        return AlbumDetailFragment.newInstance(content);
    }
}
