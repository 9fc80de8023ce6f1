/*
 * Search screen over the user's saved albums. SearchModalActivity supplies the list, filtering and
 * player bar, and this subclass supplies the albums data source, an album adapter and the hint
 * text. Tapping a result opens that album's detail screen and then schedules this screen to finish
 * after a delay.
 */
package com.alsatia.encore.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.data_source.user_library.AlbumsDataSource;
import com.alsatia.encore.ui.AlbumDetailActivity;
import com.alsatia.encore.ui.search.adapters.AlbumSearchAdapter;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;

public class AlbumSearchActivity extends SearchModalActivity<AlbumPojo> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, because the list view exists only once the base class has
        // built the layout.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent albumIntent = new Intent(AlbumSearchActivity.this, AlbumDetailActivity.class);
                // The clicked row's item is cast to AlbumPojo, so the adapter must hold only
                // albums.
                albumIntent.putExtra(AlbumDetailActivity.EXTRA_KEY_CONTENT, (AlbumPojo) parent.getItemAtPosition(position));
                albumIntent.putExtra(AlbumDetailActivity.EXTRA_KEY_INTER_ACTIVITY_INFO,
                        new InterActivityInfo(isPlayerBarHidden(), false, true, MaterialMenuDrawable.IconState.X));
                startActivity(albumIntent);

                // This screen stays open during the delay. onStart cancels the finish if the user
                // comes back first.
                onUserLeftSearchScreenHint();
            }
        });
    }

    @Override
    public AlbumsDataSource getDataSource() {
        return Encore.get().getLibraryDataManager().getAlbumsDS();
    }

    @Override
    protected SearchAdapter getSearchableContentAdapter() {
        // Called from the base onCreate after mDataSource is set, so the adapter gets the albums
        // list, or null if there is no data source.
        return new AlbumSearchAdapter(this, this.getDataSourceContent());
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.fans_collection_search_albums);
    }
}
