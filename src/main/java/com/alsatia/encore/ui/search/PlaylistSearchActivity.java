/*
 * Search screen over the user's saved playlists. It reuses SearchModalActivity for the list,
 * filtering and player bar, and adds the playlists data source, a playlist adapter and the hint
 * string. Tapping a playlist opens its detail screen and then starts a delayed close of this
 * search screen.
 */
package com.alsatia.encore.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.data_source.user_library.PlaylistsDataSource;
import com.alsatia.encore.ui.PlaylistDetailActivity;
import com.alsatia.encore.ui.search.adapters.PlaylistSearchAdapter;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;

public class PlaylistSearchActivity extends SearchModalActivity<PlaylistPojo> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, once the base class has inflated the layout and found
        // the list view.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent playlistIntent = new Intent(PlaylistSearchActivity.this, PlaylistDetailActivity.class);

                //set the selected playlist to open it
                playlistIntent.putExtra(PlaylistDetailActivity.EXTRA_KEY_CONTENT, (PlaylistPojo) parent.getItemAtPosition(position));
                // Carries the player bar's hidden state over to the detail screen, along with the
                // X state for its menu icon.
                playlistIntent.putExtra(PlaylistDetailActivity.EXTRA_KEY_INTER_ACTIVITY_INFO,
                        new InterActivityInfo(isPlayerBarHidden(), false, true, MaterialMenuDrawable.IconState.X));
                startActivity(playlistIntent);
                // Starts the delayed finish. If the user returns within it, onStart or onResume
                // cancel the close.
                onUserLeftSearchScreenHint();
            }
        });
    }

    @Override
    public PlaylistsDataSource getDataSource() {
        // Read once by the base class in onCreate, and the same source is observed between resume
        // and pause.
        return Encore.get().getLibraryDataManager().getPlaylistsDS();
    }

    @Override
    protected SearchAdapter getSearchableContentAdapter() {
        // Called inside the base onCreate after mDataSource is assigned, so the adapter starts
        // from the playlists dataset, or from null when the source is null.
        return new PlaylistSearchAdapter(this, this.getDataSourceContent());
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.fans_collection_search_playlists);
    }
}
