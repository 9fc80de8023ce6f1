/*
 * Shows a modal sheet for adding one playable, an album's playables or an artist's playables to a
 * playlist or to the user's collection, or for removing them from the collection. onCreate reads
 * the mode and the items from the launching intent and finishes at once if they are invalid.
 * Otherwise it builds the cover, the title and a list whose rows come from AddToAdapter. Taps on
 * the list go to PlaylistApiHelper or CollectionImporter; each shows a loading indicator and, on
 * success, finishes the activity with a toast. Creating a new playlist is handed to
 * NewPlaylistActivity, and its result comes back through onActivityResult, as does a confirmed
 * collection removal.
 */
package com.alsatia.encore.ui.add_to;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatia.android.encoreui.progress.LoadingHelper;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.SharedPlayableInfo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.ui.FansModalActivity;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.views.recycler.LinearSpaceItemDecoration;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.RecyclerHelper;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class AddToActivity
        extends FansModalActivity {

    private static final boolean FEATURE_USE_GENERIC_SONG_COUNT_TITLE = true;

    public static final String TAG = AddToActivity.class.getSimpleName();

    /**
     * Intent extra keys are prefixed with the simple class name, so they read like
     * "AddToActivity.extra_mode".
     */
    public static final String KEY_EXTRA_MODE = TAG + ".extra_mode";
    public static final String KEY_EXTRA_PLAYABLE = TAG + ".extra_playable";
    public static final String KEY_EXTRA_ALBUM = TAG + ".extra_album";
    public static final String KEY_EXTRA_ARTIST = TAG + ".extra_artist";
    public static final String KEY_EXTRA_PLAYABLES_ARRAY_LIST = TAG + ".extra_playables_array";
    public static final String KEY_EXTRA_SHOW_REMOVE_COLLECTION_HEADER = TAG + ".show_add_to_collection";

    /**
     * Values for KEY_EXTRA_MODE; the single-playable mode is also what a missing mode extra falls
     * back to.
     */
    public static final int MODE_SINGLE_PLAYABLE = 0;
    public static final int MODE_ALBUM = 1;
    public static final int MODE_ARTIST = 2;

    /**
     * Request code for the collection-removal confirmation; the new-playlist screen uses the
     * literal 52, and onActivityResult tells the two apart by these values.
     */
    private static final int REQUEST_CODE_CONFIRM_COLLECTION_REMOVE = 0x90;

    /**
     * Both helpers are created in onCreate only on the valid-data path, so they stay null when the
     * activity finishes early.
     */
    CollectionImporter mCollectionImporter;
    PlaylistApiHelper mPlaylistApiHelper;
    private AlbumPojo mAlbum;
    private ArtistPojo mArtist;
    /**
     * Computed once in initContent and handed to the adapter; nothing in this class assigns it
     * again while the screen is open.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean mIsAddedToCollection;
    /**
     * Read from the intent; when true, the adapter keeps the collection header even for items that
     * are already collected.
     */
    private boolean mShowRemoveCollectionHeader;

    /**
     * The items every action works on: a one-element list in single mode, otherwise the list sent
     * by the caller. Each add, import, remove and new-playlist action passes this list as a whole.
     */
    private ArrayList<PlayablePojo> mPlayables;

    AddToAdapter mAddToAdapter;
    int mMode;
    EncoreImageView mCover;
    TextView mTitle;
    TextView mSubTitle;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the extras throws IllegalArgumentException on an unknown mode or a missing or
        // null item, so a malformed intent fails here, before any view exists.
        initPlayables();

        // Catches what the readers let through, such as an album or artist with an empty playables
        // list; the activity then finishes without ever setting a layout.
        if (!validateData()) {
            Logger.w(TAG, "Finishing immediately because the provided data isn't valid. No playables to add?");
            finish();

        } else {
            // prepare the window first
            getWindow().setBackgroundDrawableResource(R.color.transparent);
            setContentView(R.layout.activity_add_to);

            mCollectionImporter = new CollectionImporter();
            mPlaylistApiHelper = new PlaylistApiHelper();

            initViews();
            initContent();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Every cover load in this screen is tagged with TAG, so this cancels pending image
        // requests aimed at the destroyed view.
        EncorePicasso.get().cancelTag(TAG);
    }

    ///////////////////////////////////////////////////////////////////
    //                          INIT
    ///////////////////////////////////////////////////////////////////

    private void initPlayables() {
        final Intent caller = getIntent();
        // A missing mode extra yields 0, which is MODE_SINGLE_PLAYABLE; any value other than 0, 1
        // or 2 throws below.
        mMode = caller.getIntExtra(KEY_EXTRA_MODE, 0);
        switch(mMode) {
            case MODE_SINGLE_PLAYABLE:
                initSinglePlayableContent(caller);
                break;

            case MODE_ALBUM:
            case MODE_ARTIST:
                initMultiplePlayablesContent(caller, mMode);
                break;

            default:
                throw new IllegalArgumentException("Unexpected mode not currently supported: " + mMode);
        }

        mShowRemoveCollectionHeader = caller.getBooleanExtra(KEY_EXTRA_SHOW_REMOVE_COLLECTION_HEADER, false);
    }

    private void initSinglePlayableContent(final Intent caller) {
        if (!caller.hasExtra(KEY_EXTRA_PLAYABLE)) {
            throw new IllegalArgumentException("calls to " + TAG + " in single playable mode must include the playable as an extra on " + KEY_EXTRA_PLAYABLE);

        } else {
            final PlayablePojo playable = caller.getParcelableExtra(KEY_EXTRA_PLAYABLE);
            if (playable == null) {
                throw new IllegalArgumentException("Playable info included on the intent's extras is null");
            }

            // Wrapping the single item in a list lets the shared paths, such as playlist adding
            // and the song count, treat every mode alike.
            mPlayables = AppUtils.getSingleItemList(playable);
        }
    }

    private void initMultiplePlayablesContent(final Intent caller, int mode) {
        // read the playables list if the caller included it
        if (caller.hasExtra(KEY_EXTRA_PLAYABLES_ARRAY_LIST)) {
            mPlayables = caller.getParcelableArrayListExtra(KEY_EXTRA_PLAYABLES_ARRAY_LIST);

            Logger.d(TAG, "Received " + mPlayables.size() + " playables");
        }

        // mPlayables is only set by the branch above, so a missing list extra also ends up here
        // and throws.
        if (mPlayables == null) {
            throw new IllegalArgumentException("Playables list included on the intent's extras is null");
        }

        if (mode == MODE_ALBUM) {
            mAlbum = caller.getParcelableExtra(KEY_EXTRA_ALBUM);
            if (mAlbum == null) {
                throw new IllegalArgumentException("Album included on the intent's extras is null");
            }

        } else if (mode == MODE_ARTIST) {
            mArtist = caller.getParcelableExtra(KEY_EXTRA_ARTIST);
            if (mArtist == null) {
                throw new IllegalArgumentException("Artist included on the intent's extras is null");
            }

        } else {
            throw new IllegalArgumentException("Multiple playables received with an unexpected mode: " + mode);
        }
    }

    /**
     * Returns false for an unknown mode. In single mode the list must hold exactly one item; in
     * album and artist modes the matching object must be set and the list must be non-empty.
     */
    private boolean validateData() {
        boolean allValid = false;

        switch (mMode) {
            case MODE_SINGLE_PLAYABLE:
                allValid = mPlayables != null && mPlayables.size() == 1;
                break;

            case MODE_ALBUM:
                allValid = mAlbum != null && mPlayables != null && !mPlayables.isEmpty();
                break;

            case MODE_ARTIST:
                allValid = mArtist != null && mPlayables != null && !mPlayables.isEmpty();
                break;

            default:
                break;
        }

        return allValid;
    }

    private void initViews() {
        mCover = (EncoreImageView) findViewById(R.id.background_cover);
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.sub_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

        // These fade settings are applied before initContent posts the cover load, so the first
        // image shown already uses them.
        mCover.setFadeFromCache(false);
        mCover.setFadeIfWithoutBackground(false);
        mCover.setFadeTime(500);
        mCover.setUseCustomTransition(true);
    }

    private void initContent() {
        // Chooses the title and cover source by mode; a single playable is passed to its own
        // overload through getSinglePlayableHelper.
        switch (mMode) {
            case MODE_SINGLE_PLAYABLE:
                initContent(getSinglePlayableHelper());
                break;

            case MODE_ALBUM:
                initContent(mAlbum);
                break;

            case MODE_ARTIST:
                initContent(mArtist);
                break;

            default:
                throw new IllegalArgumentException("Unexpected mode not currently supported: " + mMode);
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));

        // Both margins come from dimension resources. The vertical one is halved with integer
        // division, so a divider height of 9 px passes 4 px to the decoration.
        final int horMarginPx = getResources().getDimensionPixelOffset(R.dimen.add_to_list_hor_margin);
        final int vertMarginPx = getResources().getDimensionPixelOffset(R.dimen.add_to_list_divider_height);
        final LinearSpaceItemDecoration dividerDecoration = new LinearSpaceItemDecoration(true, false, horMarginPx, vertMarginPx / 2);
        mRecyclerView.addItemDecoration(dividerDecoration);

        // The collection state is taken before the adapter is built because the adapter fixes its
        // header count from it at construction.
        mIsAddedToCollection = isAddedToCollection();
        mAddToAdapter = new AddToAdapter(mIsAddedToCollection, mShowRemoveCollectionHeader);
        mAddToAdapter.updateDataset(getPlaylistsDs());
        mAddToAdapter.setOnHeaderClickListener(new AbstractRecyclerAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(final AbstractRecyclerAdapter adapter, final RecyclerViewHolder vh, final View header, final int headerPos) {
                // Header positions shift with whether the collection header is present, so the
                // click is resolved through the adapter's view type for that position, not the raw
                // position.
                switch (mAddToAdapter.getHeaderItemViewType(headerPos)) {
                    case AddToAdapter.HEADER_IMPORT_REMOVE_COLLECTION:
                        // The holder reports which action its button offers. Adding runs at once,
                        // while removing first asks for confirmation and proceeds only from
                        // onActivityResult on RESULT_OK.
                        if (((AddToCollectionViewHolder) vh).isAddToCollectionButton()) {
                            addToCollection();

                        } else {
                            mCollectionImporter.requestConfirmRemoveHelper(AddToActivity.this, getItemOfInterest(), REQUEST_CODE_CONFIRM_COLLECTION_REMOVE);
                        }
                        break;

                    case AddToAdapter.HEADER_ADD_TO_NEW_PLAYLIST:
                        switchToAddNewPlaylistMode();
                        break;

                    default:
                        throw new RuntimeException("Unexpected header type clicked");
                }
            }
        });

        mAddToAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<PlaylistPojo>() {
            @Override
            public void onItemClick(AbstractRecyclerAdapter adapter, View view, final PlaylistPojo item, int contentPos) {
                // The whole playables list is added to the tapped playlist.
                addPlayableToPlaylist(item);
            }
        });
        mRecyclerView.setAdapter(mAddToAdapter);

        // The chosen string is lowercased before display, whatever case the resource uses.
        final String subtitle = getString(mIsAddedToCollection ? R.string.fans_collection_is_in_your_collection : R.string.fans_collection_will_be_added_to);
        mSubTitle.setText(subtitle.toLowerCase());
    }

    private void initContent(final PlayablePojo playable) {
        // load the cover once the view has been laid out
        mCover.post(new Runnable() {
            @Override
            public void run() {
                PicassoHelper.loadPlayableCoverHelper(playable, mCover, -1, R.drawable.ph_album, TAG, true);
            }
        });

        // An empty display title falls back to the song count, which in this mode is always 1.
        final String title = FansSdkHelper.Playable.getDisplayTitle(playable);
        mTitle.setText(sanitizeTitle(title));
    }

    private void initContent(final AlbumPojo album) {
        // load the cover once the view has been laid out
        mCover.post(new Runnable() {
            @Override
            public void run() {
                // The album yields two cover requests, built with the flag true and then false,
                // both tagged with TAG so that onDestroy can cancel them.
                PicassoHelper.gradualLoad(EncorePicasso.get(),
                        FansSdkHelper.Album.getCoverGradualReq(album, true),
                        FansSdkHelper.Album.getCoverGradualReq(album, false),
                        -1,
                        R.drawable.ph_album,
                        (Object) TAG,
                        (Target) mCover);
            }
        });

        // Album mode titles the sheet by song count, or by the track's own title when the list
        // holds a single song.
        mTitle.setText(getQuantitySongTitle());
    }

    private void initContent(final ArtistPojo artist) {
        // load the cover once the view has been laid out
        mCover.post(new Runnable() {
            @Override
            public void run() {
                PicassoHelper.gradualLoad(EncorePicasso.get(),
                        FansSdkHelper.Artist.getCoverGradualReq(artist, true),
                        FansSdkHelper.Artist.getCoverGradualReq(artist, false),
                        -1,
                        R.drawable.ph_artist,
                        (Object) TAG,
                        (Target) mCover);
            }
        });

        // Artist mode uses the same count-or-title rule as album mode.
        mTitle.setText(getQuantitySongTitle());
    }

    private boolean isAddedToCollection() {
        boolean isInCollection;

        switch (mMode) {
            case MODE_SINGLE_PLAYABLE:
                isInCollection = FansSdkHelper.AlsatiaMedia.isCollectionItem(getSinglePlayableHelper());
                break;

            case MODE_ALBUM:
                // Album mode passes both the album and the list to the helper instead of checking
                // a single item.
                isInCollection = FansSdkHelper.AlsatiaMedia.isFullyCollected(mAlbum, mPlayables);
                break;

            // Because this always yields false, the adapter always includes the collection header
            // in artist mode.
            case MODE_ARTIST:
                // there is no way to know if an artist is added to collection or not
                isInCollection = false;
                break;

            default:
                throw new RuntimeException("unknown mode: " + mMode);
        }

        return isInCollection;
    }

    /**
     * Only the single-playable overload calls this, so the fallback string gets quantity 1.
     */
    private String sanitizeTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            final int playables = mPlayables.size();
            title = getResources().getQuantityString(R.plurals.common_android_songs_num, playables, playables);
        }

        return title;
    }

    /**
     * Example: 3 playables give the plural resource with quantity 3, while 1 playable gives the
     * first item's display title. Zero cannot occur, because validateData rejects empty lists
     * before this runs.
     */
    private String getQuantitySongTitle() {
        final int playablesCount = mPlayables.size();
        return playablesCount > 1
                ? getResources().getQuantityString(R.plurals.common_android_songs_num, playablesCount, playablesCount)
                : FansSdkHelper.Playable.getDisplayTitle(getSinglePlayableHelper());
    }

    ///////////////////////////////////////////////////////////////////
    //                          UI EVENTS
    ///////////////////////////////////////////////////////////////////

    private void addPlayableToPlaylist(final PlaylistPojo playlist) {
        // The loading indicator is hidden in onPreResultCallback. Success finishes the screen and
        // queues a delayed toast naming the playlist; failure leaves the screen open so another
        // playlist can be chosen.
        LoadingHelper.showLoading(this);
        final CharSequence playlistTitle = playlist.getTitle();

        mPlaylistApiHelper.addToPlaylist(mPlayables, playlist, new PlaylistApiHelper.AddToPlaylistCallback() {
            @Override
            public void onSuccess(List<PlayablePojo> data) {
                mPlaylistApiHelper.onAddPlayablesToPlaylistSuccess(data, playlist);

                // wrap up and delegate feedback to caller
                AddToActivity.this.finish();
                ToastHelper.show(EncoreToastView.ToastType.OK, getString(R.string.fans_collection_added_to), "\n" + playlistTitle, Toast.LENGTH_SHORT, Constants.Toasts.TOAST_DELAY_WHEN_BEFORE_FINISH);
            }

            @Override
            public void onFailure() {
                ToastHelper.showConnectivityAwareError(Toast.LENGTH_SHORT, Constants.Toasts.TOAST_DELAY_WHEN_BEFORE_FINISH);
            }

            @Override
            public void onPreResultCallback() {
                LoadingHelper.hideLoading();
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 52 is the request code that openNewPlaylistActivity uses.
        if (requestCode == 52) {
            if (resultCode == NewPlaylistActivity.RESULT_CREATED_PLAYLIST) {
                // A newly created playlist appears after the library's playlists are reloaded one
                // second later; the code then falls through to fade the list back in.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAddToAdapter.updateDataset(getPlaylistsDs());
                    }
                }, 1000);

            } else if (resultCode == NewPlaylistActivity.RESULT_CREATED_PLAYLIST_ADDED_PLAYABLES) {
                finish();
                return;
            }

            // Restores the list hidden by switchToAddNewPlaylistMode, for any result including a
            // cancel. Clearing the listener matters: the view's animator keeps the listener set
            // there, which would otherwise open the new-playlist screen again when this fade ends.
            mRecyclerView.animate().alpha(1).setDuration(400).setListener(null);

        } else if (requestCode == REQUEST_CODE_CONFIRM_COLLECTION_REMOVE && resultCode == RESULT_OK) {
            removeFromCollection();
        }
    }

    /**
     * Reads the current playlists from the shared library data manager each time it is called,
     * which is how the post-creation refresh picks up the new playlist.
     */
    private ArrayList <? extends PlaylistPojo> getPlaylistsDs() {
        return Encore.get().getLibraryDataManager().getPlaylistsDS().getDatasetClone();
    }

    /**
     * Imports the selected item to the user's collection
     */
    private void addToCollection() {
        LoadingHelper.showLoading(this);

        final CollectionImporter.ImportCallback cb = new CollectionImporter.ImportCallback() {
            @Override
            public void onSuccess(List<CollectionPlayablePojo> data) {
                // The returned items are put into a new ArrayList before being handed to the
                // importer's success helper.
                mCollectionImporter.onImportPlayablesSuccessHelper(new ArrayList<>(data));

                // wrap up and delegate feedback to caller
                AddToActivity.this.finish();
                ToastHelper.show(EncoreToastView.ToastType.OK, getString(R.string.fans_collection_added_to), "\n" + getString(R.string.fans_collection_collection), Toast.LENGTH_SHORT, Constants.Toasts.TOAST_DELAY_WHEN_BEFORE_FINISH);
            }

            @Override
            public void onFailure() {
                // The screen stays open on failure, and this error toast is shown without the
                // delay constant.
                ToastHelper.showConnectivityAwareError(Toast.LENGTH_SHORT);
            }

            @Override
            public void onPreResultCallback() {
                LoadingHelper.hideLoading();
            }
        };

        // Album mode imports the album itself; single and artist modes import the playables list.
        if (mAlbum != null) {
            mCollectionImporter.importAlbum(mAlbum, cb);

        } else {
            mCollectionImporter.importPlayables(mPlayables, cb);
        }
    }

    /**
     * Removes the selected item from the user's collection
     */
    private void removeFromCollection() {
        LoadingHelper.showLoading(this);

        final CollectionImporter.RemoveCallback cb = new CollectionImporter.RemoveCallback() {
            @Override
            public void onSuccess(List<String> ids) {
                mCollectionImporter.onRemovePlayablesSuccessHelper(ids);

                // wrap up and delegate feedback to caller
                AddToActivity.this.finish();
                ToastHelper.show(EncoreToastView.ToastType.OK, getString(R.string.fans_collection_removed_from), "\n" + getString(R.string.fans_collection_collection), Toast.LENGTH_SHORT, Constants.Toasts.TOAST_DELAY_WHEN_BEFORE_FINISH);
            }

            @Override
            public void onFailure() {
                ToastHelper.showConnectivityAwareError(Toast.LENGTH_SHORT);
            }

            @Override
            public void onPreResultCallback() {
                LoadingHelper.hideLoading();
            }
        };

        // Album removal receives both the album and its playables; the other modes remove the
        // list.
        if (mAlbum != null) {
            mCollectionImporter.removeAlbum(mAlbum, mPlayables, cb);

        } else {
            mCollectionImporter.removePlayables(mPlayables, cb);
        }
    }

    private void switchToAddNewPlaylistMode() {
        // Scrolls to the top, then fades the list out over 200 ms. The new-playlist screen opens
        // only when the fade ends, and onActivityResult fades the list back in.
        RecyclerHelper.scrollToTop(mRecyclerView, true);

        mRecyclerView.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // stub
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openNewPlaylistActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // stub
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                // stub
            }
        });
    }

    private void openNewPlaylistActivity() {
        // The playables are sent along so the new playlist can receive them, and the result comes
        // back under request code 52.
        startActivityForResult(new Intent(AddToActivity.this, NewPlaylistActivity.class)
                .putExtra(NewPlaylistActivity.EXTRA_DIM_BACKGROUND, false)
                .putParcelableArrayListExtra(NewPlaylistActivity.EXTRA_PLAYABLES_TO_ADD, mPlayables),
                52);
    }

    /**
     * Only the close button is handled; any other id is ignored.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.close_button:
                finish();
                break;

            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////
    //                          HELPERS
    ///////////////////////////////////////////////////////////////////

    private PlayablePojo getSinglePlayableHelper() {
        // Relies on a non-empty list, which validateData guarantees before any caller runs.
        return mPlayables.get(0);
    }

    /**
     * Returns the album in album mode and the first playable otherwise, including in artist mode.
     */
    private SharedPlayableInfo getItemOfInterest() {
        return mAlbum != null ? mAlbum : getSinglePlayableHelper();
    }
}
