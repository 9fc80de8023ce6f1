/*
 * Search screen over the user's saved artists, built on SearchModalActivity. This subclass
 * provides the artists data source, the artist adapter and the hint. A tapped result opens the
 * artist detail screen, after which this screen is set to close after a delay unless the user
 * returns first.
 */
package com.alsatia.encore.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alsatia.android.encoreui.data_sources.ListDataSource;
import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.ui.ArtistDetailActivity;
import com.alsatia.encore.ui.search.adapters.ArtistSearchAdapter;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;

public class ArtistSearchActivity extends SearchModalActivity<ArtistPojo> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached after super.onCreate, because the base class creates the list view there.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent artistIntent = new Intent(ArtistSearchActivity.this, ArtistDetailActivity.class);
                // The tapped item is cast to ArtistPojo, which holds as long as the adapter was
                // built from the artists list.
                artistIntent.putExtra(ArtistDetailActivity.EXTRA_KEY_CONTENT, (ArtistPojo) parent.getItemAtPosition(position));
                artistIntent.putExtra(ArtistDetailActivity.EXTRA_KEY_INTER_ACTIVITY_INFO,
                        new InterActivityInfo(isPlayerBarHidden(), false, true, MaterialMenuDrawable.IconState.X));
                startActivity(artistIntent);
                // Posts the delayed finish, and onStart or onResume remove it if the user
                // navigates back in time.
                onUserLeftSearchScreenHint();
            }
        });
    }

    @Override
    protected ListDataSource<ArtistPojo> getDataSource() {
        return Encore.get().getLibraryDataManager().getArtistsDS();
    }

    @Override
    protected SearchAdapter getSearchableContentAdapter() {
        // Built during the base onCreate, after the data source is fetched, from that source's
        // current dataset, which is null when no source exists.
        return new ArtistSearchAdapter(this, this.getDataSourceContent());
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.fans_collection_search_artists);
    }
}
