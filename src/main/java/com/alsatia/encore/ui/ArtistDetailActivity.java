/*
 * Artist detail screen: supplies its layout and an ArtistDetailFragment built from the ArtistPojo
 * that the base class reads from the intent.
 */
package com.alsatia.encore.ui;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.fragments.ArtistDetailFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;

public class ArtistDetailActivity extends AbstractDetailActivity<ArtistPojo> implements ITopContainerActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_artist_details;
    }

    @Override
    protected HeaderFragment onCreateContentFragment(ArtistPojo content) {
        return ArtistDetailFragment.newInstance(content);
    }
}
