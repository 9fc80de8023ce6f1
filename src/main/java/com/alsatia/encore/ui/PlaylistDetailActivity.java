/*
 * Playlist detail screen: it supplies its own layout and wraps the given PlaylistPojo in a
 * PlaylistDetailFragment as the header content, with everything else inherited from
 * AbstractDetailActivity.
 */
package com.alsatia.encore.ui;

import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.fragments.PlaylistDetailFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;

public class PlaylistDetailActivity extends AbstractDetailActivity<PlaylistPojo> implements ITopContainerActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_playlist_details;
    }

    @Override
    protected HeaderFragment onCreateContentFragment(PlaylistPojo content) {
        return PlaylistDetailFragment.newInstance(content);
    }
}
