/*
 * Shows the library's artists in a grid and turns taps into navigation and long presses into
 * playback. The base class builds the adapter, layout manager and data source through the
 * overridden factory methods. A tap opens the artist detail screen with the clicked artist. A long
 * press gives touch feedback, then loads the artist's stored playables from the database, converts
 * them to pojos and hands them to the player for shuffle play. The column count is read in
 * onAttach so that both the grid layout manager and the item decoration can use it once the view
 * is created.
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
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.ui.ArtistDetailActivity;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.ArtistsAdapter;
import com.alsatia.encore.ui.fragments.abstracts.LibraryContentFragment;
import com.alsatia.encore.ui.search.ArtistSearchActivity;
import com.alsatia.encore.ui.views.recycler.GridSpaceItemDecoration;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.AsyncListener;
import com.alsatia.encore.utils.FeatureUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ArtistsFragment extends LibraryContentFragment<ArtistPojo, ArtistsAdapter> {

    /*
        Statics
     */
    private static final String TAG = ArtistsFragment.class.getSimpleName();
    private static final boolean ARTIST_DETAILS_ACTIVITY_TRANSITIONS = false;

    /*
        Members
     */
    private int mArtistsPerRow;   //We fetch this number in onAttach because we need it when constructing the layout manager

    /**
     * Builds the detail-screen intent from the clicked artist plus an InterActivityInfo, then
     * starts it from this fragment's activity.
     */
    private final AbstractRecyclerAdapter.OnItemClickListener<ArtistPojo> mArtistClickListener = new AbstractRecyclerAdapter.OnItemClickListener<ArtistPojo>() {
        @Override
        public void onItemClick(AbstractRecyclerAdapter adapter, View v, final ArtistPojo item, int pos) {
            Logger.i(TAG, "Artist item clicked");

            Intent intent = new Intent(getActivity(), ArtistDetailActivity.class);
            intent.putExtra(ArtistDetailActivity.EXTRA_KEY_CONTENT, item);
            // Carries whether the player bar is currently hidden and the X menu icon state, so the
            // next screen can set up its own chrome to match.
            InterActivityInfo ai = new InterActivityInfo(isPlayerBarHidden(), true, true, MaterialMenuDrawable.IconState.X);
            intent.putExtra(ArtistDetailActivity.EXTRA_KEY_INTER_ACTIVITY_INFO, ai);

            startActivity(intent);
        }
    };

    /**
     * Reports the long press as handled to the adapter, and defers the database lookup by 450 ms,
     * posted on the pressed view, so it starts after the touch feedback has begun.
     */
    private final AbstractRecyclerAdapter.OnItemLongClickListener<ArtistPojo> mArtistLongClickListener = new AbstractRecyclerAdapter.OnItemLongClickListener<ArtistPojo>() {
        @Override
        public boolean onLongItemClick(AbstractRecyclerAdapter adapter, final View v, final ArtistPojo item, int pos) {
            AttentionSeekers.touchFeedback(v, 1.03f, 80, 350);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The query result arrives asynchronously through
                    // mArtistPlayablesTransactionListener, not in this runnable.
                    DbHelper.getArtistPlayablesDb(DbHelper.getDbIdHelper(item), mArtistPlayablesTransactionListener);
                }
            }, 450);
            return true;
        }
    };

    /**
     * DBFlow result listener for an artist's playables. onReady always lets the transaction run,
     * and hasResult accepts only a non-null, non-empty list, so an artist with nothing stored
     * never reaches onResultReceived and never starts playback.
     */
    private final TransactionListener<List<PlayableDb>> mArtistPlayablesTransactionListener = new TransactionListener<List<PlayableDb>>() {
        @Override
        public boolean onReady(BaseTransaction<List<PlayableDb>> transaction) {
            return true;
        }

        @Override
        public boolean hasResult(BaseTransaction<List<PlayableDb>> transaction, List<PlayableDb> result) {
            return result != null && result.size() > 0;
        }

        @Override
        public void onResultReceived(List<PlayableDb> result) {
            // Converts the database rows to PlayablePojo asynchronously. onFailed is empty, so a
            // failed conversion leaves the player untouched.
            DbHelper.getPlayablePojoList(result, new AsyncListener<ArrayList<PlayablePojo>>() {
                @Override
                public void onSuccess(ArrayList<PlayablePojo> result) {
                    PlayerManager.get().setPlayablesAndShufflePlay(result);
                }

                @Override
                public void onFailed() {}
            });
        }
    };

    /*
        Lifecycle
     */
    public static ArtistsFragment newInstance() {
        return new ArtistsFragment();
    }

    public ArtistsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // Read from an integer resource, so the column count can differ by device configuration.
        mArtistsPerRow = activity.getResources().getInteger(R.integer.columns_artists_grid);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
        Factories
     */
    @Override
    protected ArtistsAdapter onCreateAdapter(Context ctx) {
        // Every adapter this fragment creates is wired to the same two listener fields, so click
        // handling does not depend on which adapter instance is current.
        final ArtistsAdapter adapter = new ArtistsAdapter(ctx);
        adapter.setOnItemClickListener(mArtistClickListener);
        adapter.setOnItemLongClickListener(mArtistLongClickListener);
        return adapter;
    }

    @Override
    protected int getContentType() {
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collection_artists;
    }

    @Override
    protected Class getSearchActivityClass() {
        return ArtistSearchActivity.class;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context ctx) {
        // Header and footer positions span the whole row, and every artist takes one cell. With 3
        // columns the header fills all 3 cells and artists follow three per row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(ctx, mArtistsPerRow);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return isHeaderOrFooter(pos) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    protected PersistableDataSource<ArtistPojo> getDataSource() {
        // The artists data source is owned by the app-wide library data manager, not by this
        // fragment.
        return Encore.get().getLibraryDataManager().getArtistsDS();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*
        Header
     */
    @Override
    public String getHeaderTitle() {
        return Encore.get().getAppContext().getString(R.string.common_android_header_artists);
    }

    @Override
    public Spanned getHeaderSubtitle(int songs, int albums, int artists) {
        // Fills the subtitle resource with the song, album and artist totals, each formatted for
        // its tab type, then parses the result as HTML so markup in the string resource is
        // rendered.
        return Html.fromHtml(Encore.get().getAppContext().getString(R.string.subheader_artists,
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.SONGS, songs),
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ALBUMS, albums),
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ARTISTS, artists)));
    }

    @Override
    public
    int[] getHeaderImgResId() {
        // Offers six header images when the device feature check passes, otherwise only the first
        // one.
        return FeatureUtils.enableFeatureOnDevice(1)
                ? new int[]{
                R.drawable.artists_header0,
                R.drawable.artists_header1,
                R.drawable.artists_header2,
                R.drawable.artists_header3,
                R.drawable.artists_header4,
                R.drawable.artists_header5}
                :
                new int[]{R.drawable.artists_header0
                };
    }

    /*
        Layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        // The decoration is added only when the base class produced a view, since getRecyclerView
        // depends on that layout having been inflated.
        if(root != null)
            getRecyclerView().addItemDecoration(getItemsDecoration());
        return root;
    }

    protected RecyclerView.ItemDecoration getItemsDecoration() {
        int horMarginPx = getResources().getDimensionPixelOffset(R.dimen.artist_item_hor_margin);
        int vertMarginPx = getResources().getDimensionPixelOffset(R.dimen.artist_item_vert_margin);
        int horMarginEdgePx = mArtistsPerRow > 2 ? horMarginPx : horMarginPx * 2; //We double the left and right margins when the row has 2 items or fewer
        int vertMarginEdgePx = mArtistsPerRow > 2 ? vertMarginPx : vertMarginPx * 2; //We double the top and bottom margins when the row has 2 items or fewer
        // Spacing is computed from the layout manager that getLayoutManager already attached, so
        // this must run after the base view setup.
        final GridSpaceItemDecoration decorator = new GridSpaceItemDecoration(getRecyclerView().getLayoutManager(), false, true, horMarginPx, vertMarginPx, horMarginEdgePx, vertMarginEdgePx);
        // The offset is one less than the column count, for example 2 for a 3-column grid.
        decorator.setHeaderSpanOffset(mArtistsPerRow - 1);
        // Row 1 gets a special offset Rect whose top slot carries the horizontal edge margin,
        // while the left, right and bottom slots are -1. With 2 columns and an 8 px horizontal
        // margin, that top value is 16 px.
        decorator.setRowSpecialOffsets(1, new Rect(-1, horMarginEdgePx, -1, -1));
        return decorator;
    }

    /*
        Toolbar and tabs
     */
    @Override
    protected int getTabPosition() {
        return 2;
    }

    @Override
    @Subscribe public void onSelectedTabClicked(SelectedTabClicked ev) {
        // Otto looks for subscriber methods only on the registered object's own class, so this
        // override repeats @Subscribe and delegates to the base handler.
        super.onSelectedTabClicked(ev);
    }
}
