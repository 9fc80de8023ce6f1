/*
 * Shows a bottom options sheet for an album and carries out its remove, add-to and share actions.
 * The base class hands over the item through initWithInfo and initWithContent; this class binds
 * the header, prepares the background image sources and keeps the album's tracks in
 * mAlbumPlayables. Remove and add-to both need that list, so it is taken from the passed info when
 * present and otherwise fetched from the library or the catalogue. A flag stops the click path
 * from starting a second fetch while one is running. Removal first asks for confirmation through a
 * request code and finishes in onActivityResult.
 */
package com.alsatia.encore.ui.options;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alsatia.android.encoreui.progress.LoadingHelper;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectivityRecoveredEv;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.AlbumDetailViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.options.OptionsAlbumDetailViewHolder;
import com.alsatia.encore.ui.add_to.CollectionImporter;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.pojo.BackgroundInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class AlbumOptionsActivity extends BottomOptionsActivity<AlbumPojo> implements View.OnClickListener {
    private static final String TAG = AlbumOptionsActivity.class.getSimpleName();
    /**
     * Ties the remove confirmation started in handleClick to the branch in onActivityResult that
     * performs the removal.
     */
    private static final int REQUEST_CODE_CONFIRM_COLLECTION_REMOVE = 146;
    /**
     * Set as the activity result after a successful removal, together with the removed album under
     * RESULT_ITEM_KEY.
     */
    public static final int RESULT_REMOVED_FROM_COLLECTION = 11;

    // -- vars
    private int mPhResId = -1;
    private int mErrorResId = -1;

    private AlbumPojo mItem;

    // -- views
    private OptionsAlbumDetailViewHolder mAlbumDetailViewHolder;
    private ListView mOptionsList;
    private View mOptionsContainer;
    private View mArtistContainer;
    private EncoreTextView mArtistTitle;

    private EncoreImageView mBackground;
    /**
     * Low and high quality cover sources and their sizes are filled in initWithContent and handed
     * to the base class through getBackgroundInfo; until content is set they are null or zero.
     */
    Uri mLowQualBg;
    Uri mHighQualBg;
    int mLowQualSize;
    int mHighQualSize;
    private static final boolean READ_COLLECTION_PLAYABLES_FROM_DB = false;
    /**
     * Album tracks; null means not yet known, which is what arePlayablesAvailable tests, while an
     * empty list counts as available.
     */
    private List<? extends PlayablePojo> mAlbumPlayables;

    /**
     * Set when a fetch starts and cleared in the callback's post-result hook, so
     * onPlayablesNotYetAvailable does not start a duplicate request while one is pending.
     */
    private boolean mIsPlayablesRequestInProgress;

    @Override
    protected void onStart() {
        // Registering before super.onStart and unregistering after super.onStop keeps the
        // connectivity subscription active for the whole started period.
        EventBus.get().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.get().unregister(this);
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_options;
    }

    @Override
    protected void onLayoutSet() {
        View albumHighlight = findViewById(R.id.album_highlight);
        // The header holder is built with the dark appearance; the header and the artist row both
        // send their clicks to onClick.
        mAlbumDetailViewHolder = new OptionsAlbumDetailViewHolder(albumHighlight, 0, FansSdkHelper.Appearance.getAppearanceHelper("dark"));
        mArtistTitle = (EncoreTextView) findViewById(R.id.album_artists);
        mArtistContainer = findViewById(R.id.album_artists_container);
        albumHighlight.setOnClickListener(this);
        mArtistContainer.setOnClickListener(this);

        mBackground = (EncoreImageView) findViewById(R.id.background_cover);

        mOptionsContainer = findViewById(R.id.bottom_options);
        mOptionsList = (ListView) findViewById(R.id.options_list);
    }

    @Override
    protected EncoreImageView getBackgroundView() {
        return mBackground;
    }

    @Override
    protected View getOptionsContainer() {
        return mOptionsContainer;
    }

    @Override
    protected ListView getOptionsListView() {
        return mOptionsList;
    }

    @Override
    protected void initWithInfo(OptionsActivityInfo info) {
        super.initWithInfo(info);
        // The passed info may already carry the tracks; when they are present by the time
        // initWithContent runs, no fetch is made.
        setAlbumPlayables(info.albumPlayables);
    }

    @Override
    protected void initWithContent(AlbumPojo item) {
        mItem = item;

        // -- Views content
        mAlbumDetailViewHolder.bind(new AlbumDetailViewHolder.AlbumDetailPojo(item));

        // The list-size cover serves as the quick low quality image and the background-size cover
        // as the final one.
        mLowQualBg = FansSdkHelper.Album.getCoverPath(mItem, FansSdkHelper.Album.getSizeForListImg());
        mHighQualBg = FansSdkHelper.Album.getCoverPath(mItem, FansSdkHelper.Album.getSizeForBackgroundImg());
        mPhResId = -1; // i don't want any placeholder
        mErrorResId = R.drawable.ph_album;
        mLowQualSize = FansSdkHelper.Album.getSizeForListImg();
        mHighQualSize = FansSdkHelper.Album.getSizeForBackgroundImg();

        // The artist row is hidden when there is no display artist text, so its click handler
        // cannot be reached in that case.
        String content = FansSdkHelper.Album.getDisplayArtist(mItem);
        if (TextUtils.isEmpty(content)) {
            mArtistContainer.setVisibility(View.GONE);
        } else {
            mArtistTitle.setText(content);
            mArtistContainer.setVisibility(View.VISIBLE);
        }

        prefetchArtistPic(mItem);

        // Tracks are fetched only when none were supplied, so an album opened with its playables
        // makes no request here.
        if (!arePlayablesAvailable()) {
            hydrateAlbumPlayables(item);
        }
    }

    private void hydrateAlbumPlayables(AlbumPojo item) {
        mIsPlayablesRequestInProgress = true;

        // Collection albums are read from the library by collection id, others from the catalogue
        // by catalogue id; both paths store a new ArrayList copy of the response.
        if (isCollectionContext()) {
            EncoreSdk.get().getRestClient().getLibrary().getAlbums()
                    .getSongs(FansSdkHelper.AlsatiaMedia.getCollectionId(item), new SimpleCallback<ListItemsResponse<CollectionPlayablePojo>>() {
                        @Override
                        public void onSuccess(ListItemsResponse<CollectionPlayablePojo> data) {
                            setAlbumPlayables(new ArrayList<CollectionPlayablePojo>(data.getItems()));
                        }

                        @Override
                        public void onFailure() {
                            // nothing to do here?
                        }

                        // The flag is cleared in the post-result hook rather than in onSuccess,
                        // since onFailure does nothing and would otherwise leave it set.
                        @Override
                        public void onPostResultCallback() {
                            mIsPlayablesRequestInProgress = false;
                        }
                    });
        } else {
            EncoreSdk.get().getRestClient().getCatalogue().getAlbums()
                    .getPlayables(FansSdkHelper.AlsatiaMedia.getCatalogueId(item), new SimpleCallback<List<CataloguePlayablePojo>>() {
                        @Override
                        public void onSuccess(List<CataloguePlayablePojo> data) {
                            setAlbumPlayables(new ArrayList<>(data));
                        }

                        @Override
                        public void onFailure() {
                            // nothing to do here?
                        }

                        @Override
                        public void onPostResultCallback() {
                            mIsPlayablesRequestInProgress = false;
                        }
                    });
        }
    }

    private boolean isCollectionContext() {
        return mInvokedFromCollectionCxt;
    }

    @Override
    protected void initBackgroundCover(EncoreImageView backgroundView) {
        // -- Background cover
        PicassoHelper.gradualLoad(EncorePicasso.get(),
                FansSdkHelper.Album.getCoverGradualReq(mItem, true),
                FansSdkHelper.Album.getCoverGradualReq(mItem, false),
                mPhResId, mErrorResId, (Object) TAG, (Target) backgroundView);
    }

    @Override
    protected ArtistPojo[] getItemArtists() {
        return mItem.getArtists();
    }

    @Override
    protected BackgroundInfo getBackgroundInfo(AlbumPojo item) {
        return new BackgroundInfo(mLowQualBg, mHighQualBg, mPhResId, mErrorResId, mLowQualSize, mHighQualSize);
    }

    @Override
    protected int getMediaSource(AlbumPojo item) {
        return FansSdkHelper.AlsatiaMedia.getMediaSourceHelper(item);
    }

    @Override
    protected FansAlbumPojo getFansAlbumPojo(AlbumPojo item) {
        // Reuses the item when it already is a FansAlbumPojo and wraps it otherwise.
        return item instanceof FansAlbumPojo ? (FansAlbumPojo) item : new FansAlbumPojo(item);
    }

    @Override
    protected boolean isCollectionItem(AlbumPojo item) {
        return FansSdkHelper.AlsatiaMedia.isCollectionItem(item);
    }


    // ------------- UI Logic -------------

    @Override
    protected boolean handleClick(final AlbumPojo item, EncoreMenuItem menuItem, View v) {
        switch (v.getId()) {
            case 10: // remove from collection
                // Only opens the confirmation; the removal itself waits for RESULT_OK in
                // onActivityResult.
                mCollectionImporter.requestConfirmRemoveHelper(AlbumOptionsActivity.this, item, REQUEST_CODE_CONFIRM_COLLECTION_REMOVE);
                break;

            case 3: // add to
                // Add-to needs the track list; without it the user sees an error and a fetch may
                // start.
                if (arePlayablesAvailable()) {
                    Navigation.openAddTo(this, item, getAlbumPlayables(), false);
                    finish(false);
                } else {
                    onPlayablesNotYetAvailable();
                }
                break;

            case 11: { // share
                SocialManager.get().shareAsLink(this, item);
                // Both share and add-to close the sheet once they have acted, with different flags
                // passed to the base class's finish.
                finish(true);
            }
            break;

            default:
                return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed removal is handled here; every other request or result goes to the base
        // class.
        if (requestCode == REQUEST_CODE_CONFIRM_COLLECTION_REMOVE && resultCode == Activity.RESULT_OK) {
            // Without tracks the removal cannot be built, so it is abandoned with an error and
            // possibly a new fetch.
            if (!arePlayablesAvailable()) {
                onPlayablesNotYetAvailable();
                return;
            }

            LoadingHelper.showLoading(this);

            // Passes a new ArrayList copy of the tracks rather than the field's own list.
            mCollectionImporter.removeAlbum(mItem, new ArrayList<>(getAlbumPlayables()), new CollectionImporter.RemoveCallback() {
                @Override
                public void onPreResultCallback() {
                    // Hides the loading indicator shown just before the call.
                    LoadingHelper.hideLoading();
                }

                @Override
                public void onSuccess(List<String> processedIds) {
                    mCollectionImporter.onRemovePlayablesSuccessHelper(processedIds);

                    // The calling screen learns of the removal through this result code and the
                    // album extra.
                    setResult(RESULT_REMOVED_FROM_COLLECTION, new Intent().putExtra(RESULT_ITEM_KEY, mItem));
                    ToastHelper.show(EncoreToastView.ToastType.OK, getString(R.string.fans_collection_removed_from), "\n" + getString(R.string.fans_collection_collection),
                            0, Constants.Toasts.TOAST_DELAY_WHEN_BEFORE_FINISH);
                }

                @Override
                public void onFailure() {
                    ToastHelper.showConnectivityAwareError(0);
                }

                @Override
                public void onPostResultCallback() {
                    // Closing is left to the post-result hook instead of onSuccess or onFailure.
                    finish();
                }
            });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onPlayablesNotYetAvailable() {
        ToastHelper.showConnectivityAwareError(0);
        // The error toast shows every time, but a new fetch starts only when none is already
        // running.
        if (!isPlayablesRequestInProgress()) {
            hydrateAlbumPlayables(mItem);
        }
    }

    private List<? extends PlayablePojo> getAlbumPlayables() {
        return mAlbumPlayables;
    }

    private void setAlbumPlayables(ArrayList<? extends PlayablePojo> playables) {
        mAlbumPlayables = playables;
    }

    private boolean isPlayablesRequestInProgress() {
        return mIsPlayablesRequestInProgress;
    }

    /**
     * Null, not emptiness, marks missing tracks; an album with zero tracks counts as available.
     */
    private boolean arePlayablesAvailable() {
        return mAlbumPlayables != null;
    }

    @Override
    public void onClick(View v) {
        // The header opens the album page and the artist row opens the artist page, through
        // inherited helpers.
        switch (v.getId()) {
            case R.id.album_highlight:
                openAlbumDetailHelper();
                break;
            case R.id.album_artists_container:
                openArtistDetailHelper();
                break;
        }
    }

    /**
     * Delivered only while the activity is started; when the tracks are still null, regained
     * connectivity starts a fetch.
     */
    @Subscribe
    public void onConnectivityRecovered(ConnectivityRecoveredEv ev) {
        if (!arePlayablesAvailable()) {
            hydrateAlbumPlayables(mItem);
        }
    }
}
