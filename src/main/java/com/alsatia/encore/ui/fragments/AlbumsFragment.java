/*
 * Shows the album library tab as a grid whose column count, read from resources in onAttach,
 * drives the adapter, the grid layout manager and the spacing decoration. A tap opens the album
 * detail screen. A long press pulses the item, then loads that album's playables from the database
 * in a background transaction, converts them and shuffle-plays them. An options event from the bus
 * opens the options screen when this tab is showing, and its result either drops one album from
 * the adapter or reloads the whole library content.
 */
package com.alsatia.encore.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.anims.AttentionSeekers;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.events.AlbumOptionClickEv;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.ui.AlbumDetailActivity;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.AlbumsAdapter;
import com.alsatia.encore.ui.fragments.abstracts.LibraryContentFragment;
import com.alsatia.encore.ui.options.AlbumOptionsActivity;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.search.AlbumSearchActivity;
import com.alsatia.encore.ui.views.recycler.GridSpaceItemDecoration;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.AsyncListener;
import com.alsatia.encore.utils.FeatureUtils;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends LibraryContentFragment<AlbumPojo, AlbumsAdapter>
{
    private static final String TAG = AlbumsFragment.class.getSimpleName();

    // request codes
    private static final int OPTIONS_REQUEST_CODE = 89;

    private static final boolean ALBUM_DETAILS_ACTIVITY_TRANSITIONS = false;

    // layout variables
    private int mAlbumsPerRow;

    public static AlbumsFragment newInstance() {
        return new AlbumsFragment();
    }

    @Override public void onAttach(Activity activity) {
        // The column count comes from an integer resource, so it can differ per screen
        // configuration; the adapter, layout manager and decoration all read this one value.
        mAlbumsPerRow = activity.getResources().getInteger(R.integer.columns_albums_grid);
        super.onAttach(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The adapter gets the column count plus the tap and long-press listeners defined at the
     * bottom of the class.
     */
    @Override protected AlbumsAdapter onCreateAdapter(Context context) {
        AlbumsAdapter adapterAlbums = new AlbumsAdapter(context, mAlbumsPerRow);
        adapterAlbums.setOnItemClickListener(mAlbumClickListener);
        adapterAlbums.setOnItemLongClickListener(mAlbumLongClickListener);

        return adapterAlbums;
    }

    @Override protected int getContentType() {
        return 1;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_collection_albums;
    }

    @Override protected Class getSearchActivityClass() {
        return AlbumSearchActivity.class;
    }

    @Override protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, mAlbumsPerRow);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                // Header and footer positions take every span so they fill a whole row, while
                // albums take one cell each; with 3 columns a header uses 3 spans and the first
                // album starts a fresh row.
                return isHeaderOrFooter(position)? gridLayoutManager.getSpanCount() : 1;
            }
        });

        return gridLayoutManager;
    }

    @Override protected PersistableDataSource<AlbumPojo> getDataSource() {
        return Encore.get().getLibraryDataManager().getAlbumsDS();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override public String getHeaderTitle() {
        return Encore.get().getAppContext().getString(R.string.common_android_header_albums);
    }

    @Override public Spanned getHeaderSubtitle(int numSongs, int numAlbums, int numArtists) {
        Context appContext = Encore.get().getAppContext();
        // The three totals are formatted into the subheader resource string, then parsed as HTML
        // so markup in that resource becomes styled spans.
        String subHeader = appContext.getString(R.string.subheader_albums,
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.SONGS, numSongs),
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ALBUMS, numAlbums),
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ARTISTS, numArtists));
        return Html.fromHtml(subHeader);
    }

    @Override public int[] getHeaderImgResId() {
        // When feature 1 is enabled the header can use seven images; otherwise it gets only the
        // first one.
        return FeatureUtils.enableFeatureOnDevice(1)
                ? new int[]{R.drawable.albums_header0, R.drawable.albums_header1, R.drawable.albums_header2,
                R.drawable.albums_header3, R.drawable.albums_header4, R.drawable.albums_header5, R.drawable.albums_header6}
                : new int[]{R.drawable.albums_header0};
    }

    @Override protected int getTabPosition() {
        return 1;
    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The super call can return null, so the decoration is added only when a view exists; it
        // reuses the layout manager already set on the recycler.
        if(v != null)
        {
            RecyclerView recycler = getRecyclerView();
            RecyclerView.ItemDecoration dec = getItemsDecoration(recycler.getLayoutManager());
            recycler.addItemDecoration(dec);
        }
        return v;
    }

    protected RecyclerView.ItemDecoration getItemsDecoration(RecyclerView.LayoutManager lm) {
        final int horMarginPx = getResources().getDimensionPixelOffset(R.dimen.album_item_hor_margin);
        final int vertMarginPx = getResources().getDimensionPixelOffset(R.dimen.album_item_vert_margin);
        // With more than two columns the edge margins equal the inner ones; with two or fewer they
        // double, e.g. an 8 px horizontal margin gives 16 px edges at 2 columns but 8 px at 3.
        final int horMarginEdgePx = mAlbumsPerRow > 2? horMarginPx : horMarginPx * 2;
        final int vertMarginEdgePx = mAlbumsPerRow > 2? vertMarginPx : vertMarginPx * 2;
        GridSpaceItemDecoration decoration = new GridSpaceItemDecoration(lm, false, true,
                horMarginPx, vertMarginPx, horMarginEdgePx, vertMarginEdgePx);

        // The offset is one less than the column count, e.g. 2 for a 3-column grid.
        decoration.setHeaderSpanOffset(mAlbumsPerRow - 1);

        // Only the top field holds a real size, the horizontal edge margin; the other fields are
        // -1. It is registered as the special offset for row 1.
        Rect headerGridMarginSpecialPx = new Rect(-1, horMarginEdgePx, -1, -1);
        decoration.setRowSpecialOffsets(1, headerGridMarginSpecialPx);

        return decoration;
    }

    @Subscribe @Override public void onSelectedTabClicked(SelectedTabClicked ev) {
        super.onSelectedTabClicked(ev);
    }

    @Subscribe public void onOptionsClick(AlbumOptionClickEv ev)
    {
        // Every albums fragment on the bus gets this event, but only the one whose tab is showing
        // opens options, so one options screen appears. The builder marks the call as coming from
        // the collection.
        if(isCurrentlyShowingTab())
            Navigation.openItemOptions(this, ev.getAlbum(),
                    new OptionsActivityInfo.Builder(isPlayerBarHidden(), true, true)
                            .calledFromCollectionCtx(true)
                            .build(),
                    OPTIONS_REQUEST_CODE);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 11 from the options screen means the library changed. An album in the result
        // is removed locally; without one, the loading UI is shown and all content is reloaded.
        if (requestCode == OPTIONS_REQUEST_CODE
                && resultCode == 11)
        {
            AlbumPojo albumPojo = data.getParcelableExtra(AlbumOptionsActivity.RESULT_ITEM_KEY);
            if(albumPojo != null)
            {
                removeFromDataset(albumPojo);
            }
            else
            {
                requestLoadingUi();
                refreshContent();
            }
        }
    }

    /**
     * Removes the one album in place instead of reloading the whole library, then calls
     * forceContentCheck on the now shorter adapter.
     */
    private void removeFromDataset(AlbumPojo albumPojo)
    {
        AlbumsAdapter adapter = getAdapter();
        adapter.remove(albumPojo);

        forceContentCheck();
    }

    // =========================================================================
    // Listeners
    // =========================================================================

    private final AbstractRecyclerAdapter.OnItemClickListener<AlbumPojo> mAlbumClickListener = new AbstractRecyclerAdapter.OnItemClickListener<AlbumPojo>() {
        @Override public void onItemClick(AbstractRecyclerAdapter adapter, View v, AlbumPojo album, int position)
        {
            // The detail screen gets the album and an InterActivityInfo holding the current
            // player-bar visibility and the X icon state for its menu button.
            Intent intentDetails = new Intent(getActivity(), AlbumDetailActivity.class);
            intentDetails.putExtra(AlbumDetailActivity.EXTRA_KEY_CONTENT, album);
            intentDetails.putExtra(AlbumDetailActivity.EXTRA_KEY_INTER_ACTIVITY_INFO,
                    new InterActivityInfo(isPlayerBarHidden(), true, true,
                            MaterialMenuDrawable.IconState.X));

            startActivity(intentDetails);
        }
    };

    private final AbstractRecyclerAdapter.OnItemLongClickListener<AlbumPojo> mAlbumLongClickListener = new AbstractRecyclerAdapter.OnItemLongClickListener<AlbumPojo>() {
        @Override
        public boolean onLongItemClick(AbstractRecyclerAdapter adapter, View view, final AlbumPojo item, int position)
        {
            // The pressed view pulses to a 1.03 scale as touch feedback.
            AttentionSeekers.touchFeedback(view, 1.03f, 80, 350);
            // The database lookup is posted 450 ms later on the view, so the feedback runs before
            // playback work starts.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DbHelper.getAlbumPlayablesDb(DbHelper.getDbIdHelper(item), mAlbumPlayablesTransactionListener);
                }
            }, 450);

            // Returning true consumes the long press, so it is not also treated as a tap.
            return true;
        }
    };

    /**
     * Handles the album's playables query: hasResult screens the rows, onResultReceived converts
     * them to pojos asynchronously, and the converted list goes to the player.
     */
    private final TransactionListener<List<PlayableDb>> mAlbumPlayablesTransactionListener =
            new TransactionListener<List<PlayableDb>>() {
                @Override public void onResultReceived(List<PlayableDb> playableDbs)
                {
                    DbHelper.getPlayablePojoList(playableDbs, new AsyncListener<ArrayList<PlayablePojo>>() {
                        @Override public void onSuccess(ArrayList<PlayablePojo> playables)
                        {
                            // The converted list is handed to the player manager, which sets it as
                            // the playables and plays them shuffled.
                            PlayerManager.get().setPlayablesAndShufflePlay(playables);
                        }
                        @Override public void onFailed() {}
                    });
                }
                @Override public boolean onReady(BaseTransaction<List<PlayableDb>> transaction) {
                    return true;
                }
                @Override
                public boolean hasResult(BaseTransaction<List<PlayableDb>> transaction, List<PlayableDb> result) {
                    // A null or empty list reports no result, so an album with no stored playables
                    // starts no playback.
                    return result != null && result.size() > 0;
                }
            };
}
